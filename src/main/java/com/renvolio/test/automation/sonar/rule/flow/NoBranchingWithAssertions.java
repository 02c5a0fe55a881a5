/*
 * Gathers, for each method, every invocation whose name starts with "assert" and every if
 * statement, switch statement and switch expression. When the method is left, it reports one issue
 * on the method if both lists are non-empty. Both lists are cleared on method entry, so they
 * describe only the method currently being walked. The issue carries a secondary location for each
 * assertion and for each branching node.
 */
package com.renvolio.test.automation.sonar.rule.flow;

import com.renvolio.test.automation.sonar.tree.MethodTreeService;

import java.util.ArrayList;
import java.util.List;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.JavaFileScannerContext;
import org.sonar.plugins.java.api.tree.MethodInvocationTree;
import org.sonar.plugins.java.api.tree.MethodTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Rule TA0005
 *
 * Reports methods that contain both assert invocations and branching.
 *
 * Elements of interest for branching are: if statements, switch statements and switch expressions.
 */
@Rule(key = "TA0005")
public class NoBranchingWithAssertions extends IssuableSubscriptionVisitor {

    /**
     * Prefix shared by the exception messages for tree kinds that are not handled.
     */
    private static final String UNKNOWN = "unknown: ";

    /** Detected assertions on the processed method. */
    private final List<MethodInvocationTree> assertInvocations = new ArrayList<>();
    /** Detected branching on the processed method. */
    private final List<Tree> branchInvocations = new ArrayList<>();

    @Override
    public List<Tree.Kind> nodesToVisit() {
        return List.of(
                Tree.Kind.METHOD,
                Tree.Kind.IF_STATEMENT,
                Tree.Kind.SWITCH_STATEMENT,
                Tree.Kind.SWITCH_EXPRESSION,
                Tree.Kind.METHOD_INVOCATION
        );
    }

    @Override
    public void visitNode(Tree tree) {
        Tree.Kind kind = tree.kind();
        switch (kind) {
            case METHOD:
                reset();
                break;
            case IF_STATEMENT:
            case SWITCH_STATEMENT:
            case SWITCH_EXPRESSION:
                // Branching nodes are kept in the order they are visited, and that order carries
                // over to the secondary locations.
                branchInvocations.add(tree);
                break;
            case METHOD_INVOCATION:
                checkAssertInvoked((MethodInvocationTree) tree);
                break;
            default:
                throw new UnsupportedOperationException(UNKNOWN + kind);
        }
    }

    @Override
    public void leaveNode(Tree tree) {
        Tree.Kind kind = tree.kind();
        switch (kind) {
            case METHOD:
                // Judging on leave means every node in the method body has already been visited.
                reportIssueIfNecessary((MethodTree) tree);
                break;
            case IF_STATEMENT:
            case SWITCH_STATEMENT:
            case SWITCH_EXPRESSION:
            case METHOD_INVOCATION: //do nothing
                break;
            default:
                throw new UnsupportedOperationException(UNKNOWN + kind);
        }
    }

    private void reset() {
        assertInvocations.clear();
        branchInvocations.clear();
    }

    private void checkAssertInvoked(MethodInvocationTree methodInvocationTree) {
        String name = MethodTreeService.determineMethodName(methodInvocationTree);
        // A prefix match, so assertThat, assertAll, assertEquals and any other name beginning with
        // "assert" all count.
        if (name.startsWith("assert")) {
            assertInvocations.add(methodInvocationTree);
        }
    }

    private void reportIssueIfNecessary(MethodTree methodTree) {
        // Example: one assertThat and one if give one issue with two secondary locations.
        // Assertions without branching, or branching without assertions, give none.
        if (!assertInvocations.isEmpty() && !branchInvocations.isEmpty()) {
            List<JavaFileScannerContext.Location> locations = buildLocations();
            // The last argument is the optional cost of the issue, left null here.
            reportIssue(methodTree, "method contains assert checks and branching", locations, null);
        }
    }

    private List<JavaFileScannerContext.Location> buildLocations() {
        List<JavaFileScannerContext.Location> result = new ArrayList<>();
        // Assertion locations come first, then branching locations, each list in visit order.
        for (MethodInvocationTree assertInvocation : assertInvocations) {
            JavaFileScannerContext.Location location = new JavaFileScannerContext.Location("assert invocation", assertInvocation);
            result.add(location);
        }
        for (Tree branching : branchInvocations) {
            Tree.Kind branchingKind = branching.kind();
            String message;
            switch (branchingKind) {
                case IF_STATEMENT:
                    message = "if clause";
                    break;
                case SWITCH_STATEMENT:
                    message = "switch statement";
                    break;
                case SWITCH_EXPRESSION:
                    message = "switch expression";
                    break;
                default:
                    throw new UnsupportedOperationException(UNKNOWN + branchingKind);
            }
            JavaFileScannerContext.Location location = new JavaFileScannerContext.Location(message, branching);
            result.add(location);
        }
        return result;
    }
}
