package com.renvolio.test.automation.sonar.rule.flow;

import com.renvolio.test.automation.sonar.tree.MethodTreeService;

import java.util.List;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.MemberSelectExpressionTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * The rule issues a violation on a <code>System.out</code> or <code>System.err</code> use.
 */
@Rule(key = "TA0016")
public class NoSystemOut extends IssuableSubscriptionVisitor {

    /**
     * Returns the list of node kinds to visit.
     *
     * @return returns a member select
     */
    @Override
    public List<Tree.Kind> nodesToVisit() {
        // A call such as System.out.println contains the member select System.out, so visiting
        // member selects is enough.
        return List.of(Tree.Kind.MEMBER_SELECT);
    }

    /**
     * Checks a node.
     *
     * @param tree the tree
     */
    @Override
    public void visitNode(Tree tree) {
        switch (tree.kind()) {
            case MEMBER_SELECT:
                check((MemberSelectExpressionTree)tree);
                break;
            default:
                // Not reachable as long as nodesToVisit lists only MEMBER_SELECT.
                throw new UnsupportedOperationException("unknown: " + tree.kind());
        }
    }

    /**
     * The actual check of the node.
     *
     * @param memberSelectExpressionTree the member select tree
     */
    private void check(final MemberSelectExpressionTree memberSelectExpressionTree) {
        // The decision is delegated entirely to MethodTreeService. The issue is placed on the
        // member select itself.
        boolean isNegative = MethodTreeService.isSystemOutOrErr(memberSelectExpressionTree);
        if (isNegative) {
            reportIssue(memberSelectExpressionTree, "don't use System.out or System.err");
        }
    }
}
