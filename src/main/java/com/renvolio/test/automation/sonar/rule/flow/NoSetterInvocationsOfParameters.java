/*
 * Flags setter calls made on a parameter of the method being visited, unless that parameter
 * carries a Modified annotation or the enclosing type's name ends with "ArtDirector". A stack of
 * EnclosingType entries follows the nesting of classes, enums, interfaces, annotation types and
 * records: each is pushed on visit and popped on leave, after checking that the names agree.
 * Entering a method records its unannotated parameter names on the top entry, and each setter
 * invocation whose receiver variable name is in that set is reported. Leaving the method clears
 * the set.
 */
package com.renvolio.test.automation.sonar.rule.flow;

import com.renvolio.test.automation.sonar.rule.entity.MethodInvocationDescription;
import com.renvolio.test.automation.sonar.rule.entity.ParameterDescription;
import com.renvolio.test.automation.sonar.tree.ClassTreeService;
import com.renvolio.test.automation.sonar.tree.MethodTreeService;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;
import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.ClassTree;
import org.sonar.plugins.java.api.tree.MethodInvocationTree;
import org.sonar.plugins.java.api.tree.MethodTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Reports setter invocations on method parameters that are not annotated with <code>Modified</code>.
 */
@Rule(key = "TA0015")
public class NoSetterInvocationsOfParameters extends IssuableSubscriptionVisitor {

    /**
     * Used only to log parameters that are skipped because of their Modified annotation.
     */
    private final Logger logger;

    /**
     * Per-type state: the type's name and the parameter names of the method currently being
     * visited inside that type.
     */
    private static class EnclosingType implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String classname;

        /**
         * Names compare by plain string equality, so a duplicate name is stored once.
         */
        private final Set<String> parameterNames;

        /**
         * Creates a new instance.
         *
         */
        EnclosingType(final String classname) {
            this.classname = classname;
            this.parameterNames = new HashSet<>();
        }

        /**
         * Returns the classname.
         *
         * @return the classname
         */
        public String getClassname() {
            return this.classname;
        }

        /**
         * Adds the parameter name of the current method.
         *
         * @param parameterName the parameter name
         */
        public void addParameterName(final String parameterName) {
            parameterNames.add(parameterName);
        }

        /**
         * Clears all parameter names.
         */
        public void clearParameterNames() {
            parameterNames.clear();
        }

        /**
         * Determines a parameter name.
         *
         * @param checked the parameter name to be checked
         * @return <code>true</code> if the parameter name is contained, <code>false</code> otherwise.
         */
        public boolean containsParameterName(final String checked) {
            boolean result = parameterNames.contains(checked);
            return result;
        }
    }

    /**
     * The head is the innermost type being visited; push, peek and pop all work on the head of the
     * ArrayDeque.
     */
    private final Deque<EnclosingType> enclosingTypes;

    /**
     * Ctor.
     *
     */
    public NoSetterInvocationsOfParameters() {
        this.logger = Loggers.get(NoSetterInvocationsOfParameters.class);

        enclosingTypes = new ArrayDeque<>();
    }

    /**
     * Every kind listed here must also be handled in visitNode and leaveNode, whose default
     * branches throw UnsupportedOperationException.
     */
    @Override
    public List<Tree.Kind> nodesToVisit() {
        return List.of(
                Tree.Kind.CLASS,
                Tree.Kind.ANNOTATION_TYPE,
                Tree.Kind.ENUM,
                Tree.Kind.INTERFACE,
                Tree.Kind.METHOD,
                Tree.Kind.METHOD_INVOCATION,
                Tree.Kind.RECORD);
    }

    @Override
    public void visitNode(final Tree tree) {
        switch (tree.kind()) {
            case CLASS:
            case ANNOTATION_TYPE:
            case ENUM:
            case INTERFACE:
            case RECORD:
                // All five type kinds are cast to ClassTree and get their own stack entry, so
                // nested and local types are tracked separately.
                visit((ClassTree) tree);
                break;
            case METHOD:
                visit((MethodTree) tree);
                break;
            case METHOD_INVOCATION:
                visit((MethodInvocationTree) tree);
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + tree.kind());
        }
    }

    /**
     * Operates on a class tree.
     *
     * @param classTree the class tree
     */
    private void visit(ClassTree classTree) {
        final String classname = ClassTreeService.determineClassName(classTree);
        final EnclosingType enclosingType = new EnclosingType(classname);

        enclosingTypes.push(enclosingType);
    }

    /**
     * Operates on a method tree.
     *
     * @param methodTree the method tree
     */
    private void visit(MethodTree methodTree) {
        final List<ParameterDescription> parameterDescriptions = MethodTreeService.determineParameters(methodTree);
        // A method is expected to lie inside a visited type; on an empty stack peek returns null.
        final EnclosingType enclosingType = enclosingTypes.peek();
        for (ParameterDescription parameterDescription : parameterDescriptions) {
            final boolean modifiedAnnotation = containsModifiedAnnotation(parameterDescription);
            final String parameterName = parameterDescription.getName();
            // Example: a parameter declared as "@Modified Bean bean" is not recorded, so
            // bean.setX(1) in that method is not reported.
            if (!modifiedAnnotation) {
                enclosingType.addParameterName(parameterName);
            } else {
                logger.info("parameter {} skipped because modified annotation", parameterName);
            }
        }
    }

    /**
     * Analyzes a the annotation of a parameter for the modified annotation.
     *
     * @param parameterDescription the parameter description
     * @return <code>true</code> if the annotation corresponds to <code>Modified</code>
     */
    private boolean containsModifiedAnnotation(final ParameterDescription parameterDescription) {
        boolean result = false;
        final List<String> annotations = parameterDescription.getAnnotations();
        for (String annotation : annotations) {
            // Matches the simple name "Modified".
            if ("Modified".equals(annotation)) {
                result = true;
                break;
            }
            // Matches a qualified name such as "a.b.Modified"; because the dot is required,
            // "NotModified" matches neither check.
            if (annotation.endsWith(".Modified")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Operates on a method invocation.
     *
     * @param methodInvocationTree the method invocation tree
     */
    private void visit(MethodInvocationTree methodInvocationTree) {
        // A null description means the invocation could not be described, and it is ignored.
        final MethodInvocationDescription methodInvocationDescription = MethodTreeService.toMethodInvocationDescription(methodInvocationTree);
        if (methodInvocationDescription != null) {
            final boolean setter = MethodTreeService.isSetter(methodInvocationDescription);
            if (setter) {
                reportIfNecessary(methodInvocationTree, methodInvocationDescription);
            }
        }
    }

    /**
     * Analyzes and reports an issue if necessary.
     *
     * @param methodInvocationTree the method invocation that has been analyzed
     * @param methodInvocationDescription the method invocation description
     */
    private void reportIfNecessary(
            final MethodInvocationTree methodInvocationTree,
            final MethodInvocationDescription methodInvocationDescription) {
        final String variableName = methodInvocationDescription.getVariableName();
        // With no receiver variable name there is nothing to compare with the parameter names.
        if (variableName != null) {
            final EnclosingType enclosingType = enclosingTypes.peek();
            final String classname = enclosingType.getClassname();
            // Example: in a class named "Foo", a method with parameter "bean" calling
            // bean.setName("x") is reported; in "FooArtDirector" the same call is not. The match
            // is by name only.
            if (!classname.endsWith("ArtDirector") && enclosingType.containsParameterName(variableName)) {
                super.reportIssue(methodInvocationTree, "setter of a method parameter invoked");
            }
        }
    }

    @Override
    public void leaveNode(Tree tree) {
        switch (tree.kind()) {
            case CLASS:
            case ANNOTATION_TYPE:
            case ENUM:
            case INTERFACE:
            case RECORD:
                leaveClass((ClassTree) tree);
                break;
            case METHOD:
                // Clearing on leave keeps one method's parameters from being matched against the
                // invocations of the next method in the same type.
                clearCurrentParameterNames();
                break;
            case METHOD_INVOCATION:
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + tree.kind());
        }
    }

    /**
     * Operates on leaving a class tree.
     *
     * @param classTree the class tree
     */
    private void leaveClass(ClassTree classTree) {
        final String actual = ClassTreeService.determineClassName(classTree);
        final EnclosingType topType = enclosingTypes.peek();
        final String top = topType.getClassname();
        // A name mismatch means pushes and pops are out of step; throwing here stops the wrong
        // entry from being removed silently.
        if (actual.equals(top)) {
            enclosingTypes.pop();
        } else {
            throw new IllegalStateException(String.format("top is %s, actual is %s", top, actual));
        }
    }

    /**
     * Clears the current parameter names.
     *
     */
    private void clearCurrentParameterNames() {
        // Only the innermost type's set is cleared; the entries of enclosing types keep their own
        // parameter names.
        final EnclosingType enclosingType = enclosingTypes.peek();
        enclosingType.clearParameterNames();
    }
}
