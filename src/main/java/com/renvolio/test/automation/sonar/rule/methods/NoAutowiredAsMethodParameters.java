/*
 * Checks every parameter of each method node and reports each one carrying an annotation named
 * Autowired, simple or qualified. Annotation names come from VariableTreeService as strings.
 * Constructors are not subscribed, so their parameters are never examined, as the test file's
 * unflagged constructor parameter shows.
 */
package com.renvolio.test.automation.sonar.rule.methods;

import com.renvolio.test.automation.sonar.tree.VariableTreeService;

import java.util.List;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.MethodTree;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.VariableTree;

/**
 * Reports each method parameter annotated with <code>Autowired</code>.
 */
@Rule(key = "TA0020")
public class NoAutowiredAsMethodParameters extends IssuableSubscriptionVisitor {

    @Override
    public List<Tree.Kind> nodesToVisit() {
        // Constructors have their own kind and are not visited.
        return List.of(Tree.Kind.METHOD);
    }

    @Override
    public void visitNode(final Tree tree) {
        switch (tree.kind()) {
            case METHOD:
                check((MethodTree) tree);
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + tree.kind());
        }
    }

    private void check(final MethodTree methodTree) {
        // A method with no parameters yields an empty list, so nothing is reported.
        for (final VariableTree parameter : methodTree.parameters()) {
            if (containsAutowiredAnnotation(parameter)) {
                // Reporting on the parameter rather than the method gives one issue for each
                // annotated parameter of the same method.
                reportIssue(parameter, "don't use @Autowired on method parameters");
            }
        }
    }

    /**
     * Matches the simple name or any qualified name ending in ".Autowired".
     */
    private static boolean containsAutowiredAnnotation(final VariableTree parameter) {
        boolean result = false;
        final List<String> annotations = VariableTreeService.determineAnnotations(parameter);
        for (final String annotation : annotations) {
            // The leading dot keeps a name such as NotAutowired from matching, which
            // endsWith("Autowired") alone would accept.
            if ("Autowired".equals(annotation) || annotation.endsWith(".Autowired")) {
                result = true;
                // The first match decides, and later annotations cannot change the result.
                break;
            }
        }
        return result;
    }
}
