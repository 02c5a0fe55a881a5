/*
 * Checks the naming of classes, methods and variables by matching each name against a pattern from
 * RegularPatterns and reporting the tree when the whole name does not match. Class names must
 * start with an uppercase character and method names with a lowercase one. Variables are split:
 * constants, meaning static final fields or any field declared in an interface, must use the
 * upper-case pattern, with serialVersionUID exempt, while all other variables follow the
 * lowercase-start rule.
 */
package com.renvolio.test.automation.sonar.rule.general;

import com.renvolio.test.automation.sonar.tree.MethodTreeService;
import com.renvolio.test.automation.sonar.tree.VariableTreeService;
import com.renvolio.test.automation.sonar.util.RegularPatterns;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.ClassTree;
import org.sonar.plugins.java.api.tree.IdentifierTree;
import org.sonar.plugins.java.api.tree.MethodTree;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.VariableTree;

/**
 * Checks the camel case of class, method and variable names.
 */
@Rule(key = "TA0023")
public class CamelCase extends IssuableSubscriptionVisitor {

    /**
     * Returns the filtered node kinds.
     *
     * @return the filtered node kinds
     */
    @Override
    public List<Tree.Kind> nodesToVisit() {
        // Only CLASS is listed among the type kinds, so names of enums, interfaces, records and
        // annotation types are not checked.
        return List.of(
                Tree.Kind.CLASS,
                Tree.Kind.METHOD,
                Tree.Kind.VARIABLE);
    }

    @Override
    public void visitNode(Tree tree) {
        // Each case casts to its tree type and calls the matching check overload.
        switch (tree.kind()) {
            case CLASS:
                check((ClassTree) tree);
                break;
            case METHOD:
                check((MethodTree) tree);
                break;
            case VARIABLE:
                check((VariableTree) tree);
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + tree.kind());
        }
    }

    /**
     * Checks the classname.
     *
     * @param classTree the class tree
     */
    private void check(final ClassTree classTree) {
        final IdentifierTree identifierTree = classTree.simpleName();
        // A class without a simple name, such as an anonymous class body, is skipped.
        if (identifierTree != null) {
            final String className = identifierTree.name();
            check(
                    classTree,
                    "The class name must match to strong camel-case, starting with an uppercase character",
                    RegularPatterns.STARTS_WITH_UPPERCASE,
                    className
            );
        }
    }

    /**
     * Checks the variable tree.
     *
     * @param variableTree the variable tree
     */
    private void check(final VariableTree variableTree) {
        final String name = VariableTreeService.determineName(variableTree);
        boolean isStaticFinal = VariableTreeService.isStaticFinal(variableTree);
        // Fields declared in an interface are implicitly static final in Java, so they are treated
        // as constants even without those modifiers.
        isStaticFinal = isStaticFinal || VariableTreeService.isInInterface(variableTree);
        if (!isStaticFinal) {
            check(
                    variableTree,
                    "The variable name must match to strong camel-case, starting with a lowercase character",
                    RegularPatterns.STARTS_WITH_LOWERCASE,
                    name
            );
        } else {
            // serialVersionUID has a name fixed by Java serialization, so it is exempt from the
            // constant naming rule.
            if (!"serialVersionUID".equals(name)) {
                check(
                        variableTree,
                        "The static final variable must have only upper case characters, digits, and underscores",
                        RegularPatterns.ONLY_UPPERCASE,
                        name
                );
            }
        }
    }

    /**
     * Checks the method tree.
     *
     * @param methodTree the method tree
     */
    private void check(final MethodTree methodTree) {
        // Constructors are also METHOD-kind trees only if they arrive here as such; whatever name
        // MethodTreeService returns is checked against the lowercase-start pattern.
        final String name = MethodTreeService.determineName(methodTree);
        check(
                methodTree,
                "The method name must match to strong camel-case, starting with a lowercase character",
                RegularPatterns.STARTS_WITH_LOWERCASE,
                name
        );
    }

    /**
     * Checks the name against the pattern.
     *
     * @param tree the tree
     * @param message the message to be told
     * @param pattern the pattern
     * @param name the name to be checked
     */
    private void check(final Tree tree, final String message, final Pattern pattern, final String name) {
        // matches() requires the pattern to cover the whole name, not just a part of it, so a name
        // that only partly fits is reported.
        final Matcher matcher = pattern.matcher(name);
        boolean matches = matcher.matches();
        if (!matches) {
            reportIssue(
                    tree,
                    message
            );
        }
    }
}
