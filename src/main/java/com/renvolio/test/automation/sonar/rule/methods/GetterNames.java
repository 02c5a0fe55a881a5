/*
 * Checks each method node: when MethodTreeService classifies it as a getter, the method's actual
 * name is compared with the getter name MethodTreeService derives for it, and on a mismatch the
 * derived name goes into the message. The rule keeps no state between nodes.
 */
package com.renvolio.test.automation.sonar.rule.methods;

import com.renvolio.test.automation.sonar.tree.MethodTreeService;

import java.util.List;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.MethodTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Reports a getter whose name does not match the field it returns, e.g. {@code int count()}
 * returning the field {@code count} instead of {@code getCount()}.
 */
@Rule(key = "TA0019")
public class GetterNames extends IssuableSubscriptionVisitor {

    @Override
    public List<Tree.Kind> nodesToVisit() {
        return List.of(Tree.Kind.METHOD);
    }

    @Override
    public void visitNode(final Tree tree) {
        // Only METHOD nodes are subscribed, so the default branch is reached only if nodesToVisit
        // gains a kind without a matching case here.
        switch (tree.kind()) {
            case METHOD:
                check((MethodTree) tree);
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + tree.kind());
        }
    }

    private void check(final MethodTree methodTree) {
        if (MethodTreeService.isGetter(methodTree)) {
            final String name = MethodTreeService.determineName(methodTree);
            final String expectedName = MethodTreeService.determineExpectedGetterName(methodTree);
            // expectedName is dereferenced here, so determineExpectedGetterName must return a name
            // for every method that isGetter accepts; e.g. for int count() returning count the
            // test file expects getCount.
            if (!expectedName.equals(name)) {
                // The issue sits on the method's name token rather than on the whole method.
                reportIssue(methodTree.simpleName(), "getter name should be " + expectedName);
            }
        }
    }
}
