/*
 * Looks at every method invocation and reports an append call that has any argument other than an
 * identifier, a member select or a literal, provided MethodTreeService resolves the receiver's
 * type to the simple name ToStringBuilder. The cheap checks on the name and the arguments run
 * first, so the type lookup is done only for suspicious appends. Each append in a chain such as
 * new ToStringBuilder(this).append(a).append(b) is its own invocation node, so each offending link
 * is reported separately.
 */
package com.renvolio.test.automation.sonar.rule.methods;

import com.renvolio.test.automation.sonar.tree.MethodTreeService;

import java.util.List;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.ExpressionTree;
import org.sonar.plugins.java.api.tree.LiteralTree;
import org.sonar.plugins.java.api.tree.MethodInvocationTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Reports an <code>append</code> on a ToStringBuilder whose arguments are not all plain values
 * (identifiers, member selects or literals), because toString must not run code.
 */
@Rule(key = "TA0024")
public class RestrictToStringBuilderAppends extends IssuableSubscriptionVisitor {

    @Override
    public List<Tree.Kind> nodesToVisit() {
        return List.of(Tree.Kind.METHOD_INVOCATION);
    }

    @Override
    public void visitNode(final Tree tree) {
        switch (tree.kind()) {
            case METHOD_INVOCATION:
                check((MethodInvocationTree) tree);
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + tree.kind());
        }
    }

    /**
     * The receiver's type is determined last, only for an append with an argument that is not
     * plain.
     */
    private void check(final MethodInvocationTree methodInvocationTree) {
        final String methodName = MethodTreeService.determineMethodName(methodInvocationTree);
        // The && short-circuits, so argument kinds are inspected only for calls named append.
        if ("append".equals(methodName) && !containsOnlyPlainValues(methodInvocationTree)) {
            final String variableType = MethodTreeService.determineVariableType(methodInvocationTree);
            // Only the simple type name is compared, so a StringBuilder append with a method call
            // passes, as other() in the test file shows.
            if ("ToStringBuilder".equals(variableType)) {
                reportIssue(methodInvocationTree, "append only plain values to a ToStringBuilder");
            }
        }
    }

    private static boolean containsOnlyPlainValues(final MethodInvocationTree methodInvocationTree) {
        // Starts true, so an append with no arguments counts as plain.
        boolean result = true;
        for (final ExpressionTree argument : methodInvocationTree.arguments()) {
            final Tree.Kind kind = argument.kind();
            // Every literal kind shares the LiteralTree interface, so one comparison covers them
            // all; e.g. name.trim() is a METHOD_INVOCATION and count + 1 is a PLUS, so both fail.
            final boolean plain = Tree.Kind.IDENTIFIER.equals(kind)
                || Tree.Kind.MEMBER_SELECT.equals(kind)
                || LiteralTree.class.equals(kind.getAssociatedInterface());
            if (!plain) {
                result = false;
                break;
            }
        }
        return result;
    }
}
