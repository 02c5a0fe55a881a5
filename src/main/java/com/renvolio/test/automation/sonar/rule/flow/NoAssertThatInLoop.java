/*
 * Collects the variable names of SoftAssertions objects created in the current method and tracks
 * how many for and while statements are open. Each assertThat call seen while at least one loop is
 * open is queued unless it is made on one of those names. Leaving any loop reports the queued
 * calls and empties the queue. Only the name set is cleared on method entry, while the loop depth
 * and the queue rely on each loop entry being matched by a leave. For-each loops are not among the
 * subscribed kinds, so they do not raise the depth.
 */
package com.renvolio.test.automation.sonar.rule.flow;

import com.renvolio.test.automation.sonar.rule.entity.MethodInvocationDescription;
import com.renvolio.test.automation.sonar.tree.MethodTreeService;
import com.renvolio.test.automation.sonar.tree.NewClassTreeService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.MethodInvocationTree;
import org.sonar.plugins.java.api.tree.NewClassTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Rule TA0012
 *
 * Reports direct <pre>assertThat(..)</pre> calls within a for or while loop that are not made on a
 * SoftAssertions object.
 */
@Rule(key = "TA0012")
public class NoAssertThatInLoop extends IssuableSubscriptionVisitor {

    /**
     * Holds calls found in the open loops. It is reported and cleared on leaving a loop, so each
     * call is reported once.
     */
    private final List<Tree> invocations = new ArrayList<>();
    /**
     * Names of SoftAssertions variables in the current method. A set, so creating two objects
     * under the same name keeps one entry.
     */
    private final Set<String> softAssertionsVariableNames = new HashSet<>();
    /**
     * The number of loops entered and not yet left.
     */
    private int loopDepth;

    @Override
    public List<Tree.Kind> nodesToVisit() {
        return List.of(
                Tree.Kind.METHOD,
                Tree.Kind.NEW_CLASS,
                Tree.Kind.FOR_STATEMENT,
                Tree.Kind.WHILE_STATEMENT,
                Tree.Kind.METHOD_INVOCATION
        );
    }

    @Override
    public void visitNode(Tree tree) {
        Tree.Kind kind = tree.kind();
        switch (kind) {
            case METHOD:
                softAssertionsVariableNames.clear();
                break;
            case NEW_CLASS:
                visit((NewClassTree) tree);
                break;
            case FOR_STATEMENT:
            case WHILE_STATEMENT:
                enterLoop();
                break;
            case METHOD_INVOCATION:
                visit((MethodInvocationTree) tree);
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + kind);
        }
    }

    private void visit(NewClassTree tree) {
        if (NewClassTreeService.isSoftAssertion(tree)) {
            String variableName = NewClassTreeService.determineVariableName(tree);
            softAssertionsVariableNames.add(variableName);
        }
    }

    private void visit(MethodInvocationTree tree) {
        // With nested loops, checking goes on after an inner loop until the outer loop is left.
        if (loopDepth > 0) {
            // The method name alone filters out everything except assertThat before a full
            // description is built.
            String methodName = MethodTreeService.determineMethodName(tree);
            if ("assertThat".equals(methodName)) {
                assessMethod(tree);
            }
        }
    }

    private void assessMethod(MethodInvocationTree tree) {
        MethodInvocationDescription desc = MethodTreeService.toMethodInvocationDescription(tree);
        // Example: with s created by new SoftAssertions, s.assertThat(x) inside a loop is skipped,
        // while other.assertThat(x) is queued.
        if (desc != null) {
            String variableName = desc.getVariableName();
            boolean softAssertion = softAssertionsVariableNames.contains(variableName);
            if (!softAssertion) {
                invocations.add(tree);
            }
        } else {
            // When no description is produced, the call is queued as a direct call.
            invocations.add(tree);
        }
    }

    @Override
    public void leaveNode(Tree tree) {
        Tree.Kind kind = tree.kind();
        switch (kind) {
            case METHOD:
            case NEW_CLASS:
            case METHOD_INVOCATION:
                break;
            case FOR_STATEMENT:
            case WHILE_STATEMENT:
                leaveLoop();
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + kind);
        }
    }

    private void enterLoop() {
        loopDepth++;
    }

    private void leaveLoop() {
        loopDepth--;
        // Trace for for { for { assertThat(a); } assertThat(b); }: a is reported when the inner
        // loop is left, and b when the outer loop is left.
        report();
        invocations.clear();
    }

    private void report() {
        for (Tree invocation : invocations) {
            super.reportIssue(invocation, "direct assertThat call in loop");
        }
    }
}
