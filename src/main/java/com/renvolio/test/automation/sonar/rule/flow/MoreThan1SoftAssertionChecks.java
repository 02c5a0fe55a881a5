/*
 * Counts, for each SoftAssertions variable, the assertThat calls made between two assertAll calls
 * on it, and reports the variable's creation when a stretch has fewer than two direct calls and
 * none inside a loop. Entering a method clears all counters, and a creation adds a counter keyed
 * by variable name. An assertThat on a known name increments that counter when the call is
 * visited. Leaving an assertAll on a known name judges the counts and then zeroes them. Entering
 * and leaving for, for-each and while statements raises and lowers each counter's loop depth,
 * which decides whether a call counts as direct or as in a loop.
 */
package com.renvolio.test.automation.sonar.rule.flow;

import com.renvolio.test.automation.sonar.rule.entity.MethodInvocationDescription;
import com.renvolio.test.automation.sonar.tree.MethodTreeService;
import com.renvolio.test.automation.sonar.tree.NewClassTreeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.MethodInvocationTree;
import org.sonar.plugins.java.api.tree.NewClassTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Rule TA0011
 */
@Rule(key = "TA0011")
public class MoreThan1SoftAssertionChecks extends IssuableSubscriptionVisitor {

    /**
     * Threshold for direct calls. One direct call with no loop calls is below it and is reported.
     */
    private static final int MIN_INVOCATIONS = 2;
    /**
     * Holds counters for the current method only. A repeated variable name replaces the older
     * counter and drops its counts.
     */
    private final Map<String, AssertThatCounter> assertThatCounters = new HashMap<>();

    @Override
    public List<Tree.Kind> nodesToVisit() {
        return List.of(
                Tree.Kind.METHOD,
                Tree.Kind.NEW_CLASS,
                Tree.Kind.METHOD_INVOCATION,
                Tree.Kind.FOR_STATEMENT,
                Tree.Kind.FOR_EACH_STATEMENT,
                Tree.Kind.WHILE_STATEMENT
        );
    }

    @Override
    public void visitNode(Tree tree) {
        Tree.Kind kind = tree.kind();
        switch (kind) {
            case METHOD:
                assertThatCounters.clear();
                break;
            case NEW_CLASS:
                visit((NewClassTree) tree);
                break;
            case METHOD_INVOCATION:
                visit((MethodInvocationTree) tree);
                break;
            case FOR_STATEMENT:
            case WHILE_STATEMENT:
            case FOR_EACH_STATEMENT:
                // Only counters that exist now gain a loop level. An object created inside the
                // loop counts its calls there as direct.
                enterLoop();
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + kind);
        }
    }

    private void enterLoop() {
        for (AssertThatCounter counter : assertThatCounters.values()) {
            counter.setInLoop(true);
        }
    }

    private void visit(NewClassTree newClassTree) {
        if (NewClassTreeService.isSoftAssertion(newClassTree)) {
            String variableName = NewClassTreeService.determineVariableName(newClassTree);
            AssertThatCounter counter = new AssertThatCounter(newClassTree);
            // A new counter starts with zero counts and zero loop depth.
            assertThatCounters.put(variableName, counter);
        }
    }

    private void visit(MethodInvocationTree methodInvocationTree) {
        MethodInvocationDescription desc = MethodTreeService.toMethodInvocationDescription(methodInvocationTree);
        if (desc == null) return;

        String variableName = desc.getVariableName();
        boolean known = assertThatCounters.containsKey(variableName);
        if (!known) return;

        assessInvocationEntry(desc);
    }

    private void assessInvocationEntry(MethodInvocationDescription desc) {
        String variableName = desc.getVariableName();
        String methodName = desc.getMethodName();

        // Only assertThat is counted here, while assertAll is judged when its node is left.
        if ("assertThat".equals(methodName)) {
            AssertThatCounter counter = assertThatCounters.get(variableName);
            counter.incAssertThatInvocations();
        }
    }

    @Override
    public void leaveNode(Tree tree) {
        Tree.Kind kind = tree.kind();
        switch (kind) {
            case METHOD:
            case NEW_CLASS:
                //do nothing when leaving these nodes
                break;
            case METHOD_INVOCATION:
                // Counting happens in visitNode and judging happens here, on leaving an invocation
                // node.
                reportIfNecessary((MethodInvocationTree) tree);
                break;
            case FOR_STATEMENT:
            case WHILE_STATEMENT:
            case FOR_EACH_STATEMENT:
                leaveLoop();
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + kind);
        }
    }

    private void leaveLoop() {
        for (AssertThatCounter counter : assertThatCounters.values()) {
            // Lowers the depth of each counter by one level, never below zero.
            counter.setInLoop(false);
        }
    }

    private void reportIfNecessary(MethodInvocationTree methodInvocationTree) {
        MethodInvocationDescription desc = MethodTreeService.toMethodInvocationDescription(methodInvocationTree);
        if (desc == null) return;

        String variableName = desc.getVariableName();
        boolean known = assertThatCounters.containsKey(variableName);
        if (!known) return;

        assessMethodLeave(desc);
    }

    private void assessMethodLeave(MethodInvocationDescription desc) {
        String methodName = desc.getMethodName();

        if ("assertAll".equals(methodName)) {

            String variableName = desc.getVariableName();
            AssertThatCounter counter = assertThatCounters.get(variableName);

            // Trace: s.assertThat(a); s.assertAll(); gives direct 1 and loop 0, so the issue reads
            // "only 1". for (...) { s.assertThat(x); } s.assertAll(); gives direct 0 and loop 1,
            // so there is no issue. A bare s.assertAll() gives "only 0".
            int directCount = counter.getNumberAssertThatInvocations();
            int loopCount = counter.getNumberAssertThatInvocationsInLoop();
            if ( directCount < MIN_INVOCATIONS && loopCount <= 0 ) {
                Tree tree = counter.getVariableTree();
                String message = String.format("This SoftAssertion object has only %d assertThat invocations", directCount);
                reportIssue(tree, message);
            }

            // Resetting after each assertAll, reported or not, means every stretch between
            // assertAll calls is judged on its own. Loop depth is not touched.
            counter.resetAssertThatInvocations();
        }
    }

    /** Counter of assertThat invocations. */
    private static class AssertThatCounter {
        /**
         * The tree with the variable declaration.
         */
        private final Tree variableTree;

        /**
         * The number of direct assertThat invocations counted so far.
         */
        private int numberAssertThatInvocations;
        /**
         * The number of assertThat invocations counted inside loops so far.
         * */
        private int numberAssertThatInvocationsInLoop;
        /**
         * The number of loops entered after the object was created and not yet left.
         * */
        private int loopDepth;

        AssertThatCounter(Tree variableTree) {
            this.variableTree = variableTree;
        }

        public void incAssertThatInvocations() {
            // The branch is chosen by the loop depth at the moment of the call, not by where the
            // object was created.
            if (isInLoop()) {
                this.numberAssertThatInvocationsInLoop++;
            } else {
                this.numberAssertThatInvocations++;
            }
        }

        public void resetAssertThatInvocations() {
            this.numberAssertThatInvocations = 0;
            this.numberAssertThatInvocationsInLoop = 0;
        }

        public Tree getVariableTree() {
            return variableTree;
        }

        public int getNumberAssertThatInvocations() {
            return numberAssertThatInvocations;
        }

        public boolean isInLoop() {
            return loopDepth > 0;
        }

        /**
         * Entering a loop adds a level and leaving one removes it, so after an inner loop the
         * outer one still counts. A loop entered before the object was created is not counted.
         */
        public void setInLoop(boolean inLoop) {
            if (inLoop) {
                loopDepth++;
            } else if (loopDepth > 0) {
                loopDepth--;
            }
        }

        public int getNumberAssertThatInvocationsInLoop() {
            return numberAssertThatInvocationsInLoop;
        }
    }
}
