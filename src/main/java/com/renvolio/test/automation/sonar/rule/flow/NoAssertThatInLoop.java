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
     * Holds calls found in the current loop. It is cleared on entering a loop and reported on
     * leaving it, so it works per loop, not per method.
     */
    private final List<Tree> invocations = new ArrayList<>();
    private final Set<String> softAssertionsVariableNames = new HashSet<>();
    private boolean insideLoop;

    @Override
    public List<Tree.Kind> nodesToVisit() {
        // For-each and do-while loops are not subscribed, so assertThat calls in them are not
        // checked.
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
        // This is a plain flag. With nested loops, entering the inner loop clears what the outer
        // loop has collected so far, and leaving it ends checking for the rest of the outer loop.
        if (insideLoop) {
            // The name check runs before the full description is built.
            String methodName = MethodTreeService.determineMethodName(tree);
            if ("assertThat".equals(methodName)) {
                assessMethod(tree);
            }
        }
    }

    private void assessMethod(MethodInvocationTree tree) {
        MethodInvocationDescription desc = MethodTreeService.toMethodInvocationDescription(tree);
        if (desc != null) {
            String variableName = desc.getVariableName();
            boolean softAssertion = softAssertionsVariableNames.contains(variableName);
            if (!softAssertion) {
                invocations.add(tree);
            }
        } else {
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
        invocations.clear();
        insideLoop = true;
    }

    private void leaveLoop() {
        insideLoop = false;
        report();
    }

    private void report() {
        for (Tree invocation : invocations) {
            super.reportIssue(invocation, "direct assertThat call in loop");
        }
    }
}
