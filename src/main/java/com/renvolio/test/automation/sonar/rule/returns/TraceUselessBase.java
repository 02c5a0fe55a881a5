/*
 * Base visitor for the two trace rules: it subscribes only to method nodes and passes each one to
 * the subclass hook. Both framework methods are final, so subclasses cannot change the
 * subscription or the dispatch.
 */
package com.renvolio.test.automation.sonar.rule.returns;

import java.util.List;

import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.MethodTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Class for avoiding code duplication.
 */
abstract class TraceUselessBase extends IssuableSubscriptionVisitor {

    @Override
    public final List<Tree.Kind> nodesToVisit() {
        return List.of(Tree.Kind.METHOD);
    }

    @Override
    public final void visitNode(Tree tree) {
        Tree.Kind kind = tree.kind();
        if (Tree.Kind.METHOD.equals(kind)) {
            visit((MethodTree) tree);
        } else {
            // Unreachable while nodesToVisit returns only METHOD.
            throw new UnsupportedOperationException("unknown: " + kind);
        }
    }

    /**
     * Called once for each method node visited.
     */
    protected abstract void visit(MethodTree tree);

}
