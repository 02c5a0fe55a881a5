/*
 * Flags comparisons with booleans in two forms. The first is an == or != expression where either
 * operand is a boolean literal or a boolean wrapper, as judged by TreeService. The second is a
 * one-argument equals call whose qualifier is Boolean, simple or fully qualified, as described by
 * MethodTreeService.toFullyQualified. Both checks go through report, which completes the message
 * with "literals" or "wrappers".
 */
package com.renvolio.test.automation.sonar.rule.flow;

import com.renvolio.test.automation.sonar.rule.entity.MethodInvocationDescription;
import com.renvolio.test.automation.sonar.tree.MethodTreeService;
import com.renvolio.test.automation.sonar.tree.TreeService;

import java.util.List;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.BinaryExpressionTree;
import org.sonar.plugins.java.api.tree.ExpressionTree;
import org.sonar.plugins.java.api.tree.MethodInvocationTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Rule TA0021
 */
@Rule(key = "TA0021")
public class NoBooleanComparisons extends IssuableSubscriptionVisitor {

    /**
     * Compared with the qualifier of the described call, alongside the plain name "Boolean", so
     * both spellings match.
     */
    private static final String JAVA_LANG_BOOLEAN = "java.lang.Boolean";

    @Override
    public List<Tree.Kind> nodesToVisit() {
        return List.of(
                Tree.Kind.EQUAL_TO,
                Tree.Kind.NOT_EQUAL_TO,
                Tree.Kind.METHOD_INVOCATION
        );
    }

    @Override

    public void visitNode(Tree tree) {
        Tree.Kind kind = tree.kind();
        switch (kind) {
            case EQUAL_TO:
            case NOT_EQUAL_TO:
                check((BinaryExpressionTree) tree);
                break;
            case METHOD_INVOCATION:
                check((MethodInvocationTree) tree);
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + kind);
        }
    }

    private void check(BinaryExpressionTree binaryExpressionTree) {
        ExpressionTree left = binaryExpressionTree.leftOperand();
        ExpressionTree right = binaryExpressionTree.rightOperand();
        // Example: flag == true is reported as "don't compare with boolean literals". A wrapper
        // operand gets the same wording.
        if (TreeService.isBooleanLiteral(left) || TreeService.isBooleanLiteral(right)
                || TreeService.isBooleanWrapper(left) || TreeService.isBooleanWrapper(right)) {
            report(binaryExpressionTree, "literals");
        }
    }

    private void check(MethodInvocationTree methodInvocationTree) {
        MethodInvocationDescription description = MethodTreeService.toFullyQualified(methodInvocationTree);
        // Invocations for which no description is produced are not checked.
        if (description == null) return;

        String variableName = description.getVariableName();
        String methodName = description.getMethodName();
        int numParameters = description.getNumParameters();
        // Example: Boolean.equals(a) matches, with qualifier Boolean, name equals and one
        // parameter, and is reported with "wrappers". A call with any other argument count does
        // not match.
        if ((JAVA_LANG_BOOLEAN.equals(variableName) || "Boolean".equals(variableName))
                && "equals".equals(methodName)
                && numParameters == 1) {
            report(methodInvocationTree, "wrappers");
        }
    }

    private void report(Tree tree, String descriptionPart) {
        super.reportIssue(tree, "don't compare with boolean " + descriptionPart);
    }
}
