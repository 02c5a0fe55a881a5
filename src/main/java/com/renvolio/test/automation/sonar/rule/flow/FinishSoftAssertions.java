/*
 * Tracks, per method, each SoftAssertions object created with new and whether its latest
 * assertThat calls were followed by an assertAll, and reports at the end of the method every
 * object left unfinished. visitNode and leaveNode work as a pair. Entering a method clears the
 * state and leaving it reports. A creation registers the object under its variable name, and calls
 * on that name open or close it. Entering an if, switch or loop suspends every tracked object and
 * leaving it resumes them, so an assertAll made inside such a statement does not close the object.
 * The only state, a map keyed by variable name, lives for one method at a time.
 */
package com.renvolio.test.automation.sonar.rule.flow;

import com.renvolio.test.automation.sonar.rule.entity.MethodInvocationDescription;
import com.renvolio.test.automation.sonar.tree.MethodTreeService;
import com.renvolio.test.automation.sonar.tree.NewClassTreeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.JavaFileScannerContext;
import org.sonar.plugins.java.api.tree.MethodInvocationTree;
import org.sonar.plugins.java.api.tree.NewClassTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Rule TA0010
 */
@Rule(key = "TA0010")
public class FinishSoftAssertions extends IssuableSubscriptionVisitor {

    /**
     * Keyed by the name from NewClassTreeService.determineVariableName. A second creation under
     * the same name replaces the earlier entry together with its recorded calls.
     */
    private final Map<String, SoftAssertResolution> softAssertResolutions = new HashMap<>();

    @Override
    public List<Tree.Kind> nodesToVisit() {
        // Every kind listed here needs a case in both visitNode and leaveNode, because their
        // default branches throw.
        return List.of(
                Tree.Kind.METHOD,
                Tree.Kind.METHOD_INVOCATION,
                Tree.Kind.NEW_CLASS,
                Tree.Kind.SWITCH_STATEMENT,
                Tree.Kind.IF_STATEMENT,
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
                // Clearing on method entry keeps objects of an earlier method out of this method's
                // report.
                reset();
                break;
            case METHOD_INVOCATION:
                resolveOrNot((MethodInvocationTree) tree);
                break;
            case NEW_CLASS:
                introduceNewAssignment((NewClassTree) tree);
                break;
            case SWITCH_STATEMENT:
            case IF_STATEMENT:
            case FOR_STATEMENT:
            case FOR_EACH_STATEMENT:
            case WHILE_STATEMENT:
                // Suspension only changes how assertAll is treated, because assertThat calls are
                // recorded whether or not the object is suspended.
                suspendAll();
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + kind);
        }
    }

    private void reset() {
        softAssertResolutions.clear();
    }

    private void resolveOrNot(MethodInvocationTree tree) {
        MethodInvocationDescription desc = MethodTreeService.toMethodInvocationDescription(tree);
        // Calls for which no description is produced are ignored.
        if (desc == null) return;

        String variableName = desc.getVariableName();
        boolean known = softAssertResolutions.containsKey(variableName);
        // Only calls on a variable registered by introduceNewAssignment affect the state.
        if (!known) return;

        assessInvocation(tree, desc);
    }

    private void assessInvocation(MethodInvocationTree tree, MethodInvocationDescription description) {
        String methodName = description.getMethodName();
        String variableName = description.getVariableName();
        // Trace: s.assertThat(a); s.assertAll(); leaves finished true and no recorded calls.
        // s.assertThat(a); if (c) { s.assertAll(); } leaves finished false, because the if raised
        // the suspension count, so s is reported with one location.
        if ("assertAll".equals(methodName)) {
            SoftAssertResolution resolution = softAssertResolutions.get(variableName);
            if (!resolution.isSuspended()) {
                resolution.setFinished(true);
                // After an assertAll that counts, only assertThat calls made later show up as
                // locations in a report.
                resolution.clearInvocations();
            }
        } else if ("assertThat".equals(methodName)) {
            SoftAssertResolution resolution = softAssertResolutions.get(variableName);
            // Any assertThat reopens the object, even one that an earlier assertAll had finished.
            resolution.setFinished(false);
            resolution.addInvocation(tree);
        }
    }

    private void introduceNewAssignment(NewClassTree tree) {
        if (NewClassTreeService.isSoftAssertion(tree)) {
            String variableName = NewClassTreeService.determineVariableName(tree);
            // A new entry starts unfinished, so an object that is created but never used is still
            // reported, with an empty location list.
            SoftAssertResolution resolution = new SoftAssertResolution(tree);
            softAssertResolutions.put(variableName, resolution);
        }
    }

    private void suspendAll() {
        // Only entries that exist at this point are suspended, and each gets one more level, so
        // nested statements stack.
        for (SoftAssertResolution resolution : softAssertResolutions.values()) {
            resolution.suspend();
        }
    }

    /**
     * Paired with suspendAll when leaving the same statement, so each added suspension is removed
     * once. An object created inside the statement was not suspended by it and stays as it is.
     */
    private void resumeAll() {
        for (SoftAssertResolution resolution : softAssertResolutions.values()) {
            resolution.resume();
        }
    }

    @Override
    public void leaveNode(Tree tree) {
        Tree.Kind kind = tree.kind();
        switch (kind) {
            case METHOD:
                // Reporting waits until the whole method body has been visited, so every call in
                // it has updated the state.
                reportIfNecessary();
                break;
            case METHOD_INVOCATION:
            case NEW_CLASS:
                //nothing to do when leaving these nodes.
                break;
            case SWITCH_STATEMENT:
            case IF_STATEMENT:
            case FOR_STATEMENT:
            case FOR_EACH_STATEMENT:
            case WHILE_STATEMENT:
                resumeAll();
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + kind);
        }
    }

    private void reportIfNecessary() {
        for (Map.Entry<String, SoftAssertResolution> entry : softAssertResolutions.entrySet()) {
            SoftAssertResolution resolution = entry.getValue();
            boolean finished = resolution.isFinished();
            if (!finished) {
                String name = entry.getKey();
                // The issue sits on the creation expression, and each pending assertThat becomes a
                // secondary location.
                Tree tree = resolution.variableIntroductionTree;
                String message = String.format("The SoftAssertions named \"%s\" was not finished with an assertAll() invocation", name);
                List<JavaFileScannerContext.Location> locations = toLocations(resolution);
                // The last argument is the optional cost of the issue, left null here.
                super.reportIssue(tree, message, locations, null);
            }
        }
    }

    private List<JavaFileScannerContext.Location> toLocations(SoftAssertResolution resolution) {
        List<MethodInvocationTree> invocations = resolution.getInvocations();
        List<JavaFileScannerContext.Location> result = new ArrayList<>(invocations.size());
        for (MethodInvocationTree invocation : invocations) {
            JavaFileScannerContext.Location location = new JavaFileScannerContext.Location("unclosed soft assertion check", invocation);
            result.add(location);
        }
        return result;
    }

    /**
     * State of one tracked SoftAssertions variable within the current method.
     */
    private static class SoftAssertResolution {

        private final Tree variableIntroductionTree;
        private boolean finished;
        /**
         * Number of enclosing branch or loop statements that were entered while this object
         * existed and have not been left yet.
         */
        private int numSuspensions;
        private final List<MethodInvocationTree> invocations = new ArrayList<>();

        SoftAssertResolution(Tree variableIntroductionTree) {
            this.variableIntroductionTree = variableIntroductionTree;
        }

        public Tree getVariableIntroductionTree() {
            return variableIntroductionTree;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public boolean isSuspended() {
            boolean result = numSuspensions > 0;
            return result;
        }

        public void suspend() {
            numSuspensions++;
        }

        public void resume() {
            // The floor at zero matters when the object was created inside the statement being
            // left. For example, an object created in an if has a count of 0, and leaving the if
            // keeps it at 0.
            if (numSuspensions > 0) {
                numSuspensions--;
            }
        }

        //<editor-fold desc="assertThat invocations">
        public void addInvocation(MethodInvocationTree methodInvocationTree) {
            invocations.add(methodInvocationTree);
        }

        public void clearInvocations() {
            invocations.clear();
        }

        public List<MethodInvocationTree> getInvocations() {
            // Read-only view of the live list, so later adds or clears show through it.
            return Collections.unmodifiableList(invocations);
        }
        //</editor-fold>
    }
}
