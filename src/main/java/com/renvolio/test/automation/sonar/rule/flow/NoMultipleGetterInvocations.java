package com.renvolio.test.automation.sonar.rule.flow;

import com.renvolio.test.automation.sonar.rule.entity.MethodInvocationDescription;
import com.renvolio.test.automation.sonar.tree.MethodTreeService;
import com.renvolio.test.automation.sonar.util.RegularPatterns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;
import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.JavaFileScannerContext;
import org.sonar.plugins.java.api.tree.Arguments;
import org.sonar.plugins.java.api.tree.MethodInvocationTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * This visitor searches and warns for multiple getter invocations inside a method.
 */
@Rule(key = "TA0007")
public class NoMultipleGetterInvocations extends IssuableSubscriptionVisitor {

    /**
     * Calls are grouped per method invocation description. Each list keeps visit order, so its
     * first element becomes the primary issue location. The map only covers the method currently
     * being visited.
     */
    private final Map<MethodInvocationDescription, List<MethodInvocationTree>> methodInvocations;

    private final Logger logger;

    /**
     * Ctor.
     *
     */
    public NoMultipleGetterInvocations() {
        this.methodInvocations = new HashMap<>();

        this.logger = Loggers.get(NoMultipleGetterInvocations.class);
    }

    @Override
    public List<Tree.Kind> nodesToVisit() {
        // METHOD marks where collection starts and ends. METHOD_INVOCATION supplies the
        // candidates.
        return List.of(
                Tree.Kind.METHOD,
                Tree.Kind.METHOD_INVOCATION);
    }

    @Override
    public void visitNode(Tree tree) {
        switch (tree.kind()) {
            case METHOD:
                // Entering any method, including one nested in a local or anonymous class,
                // discards everything collected so far.
                reset();
                break;
            case METHOD_INVOCATION:
                visit((MethodInvocationTree) tree);
                break;
            default:
                // Not reachable as long as nodesToVisit lists only the two kinds handled above.
                throw new UnsupportedOperationException("unknown: " + tree.kind());
        }
    }

    @Override
    public void leaveNode(Tree tree) {
        switch (tree.kind()) {
            case METHOD:
                // Reporting waits until the method is left, so every invocation in its body has
                // been collected. Clearing then keeps an enclosing method from reporting them again.
                reportIfNecessary();
                reset();
                break;
            case METHOD_INVOCATION:
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + tree.kind());
        }
    }

    /**
     * Resets the structure.
     */
    private void reset() {
        this.methodInvocations.clear();
    }

    /**
     * Reports a multiple getter invocation.
     */
    private void reportIfNecessary() {
        final Set<Map.Entry<MethodInvocationDescription, List<MethodInvocationTree>>> entries = methodInvocations.entrySet();
        for (Map.Entry<MethodInvocationDescription, List<MethodInvocationTree>> entry : entries) {
            List<MethodInvocationTree> invocations = entry.getValue();
            final int size = invocations.size();
            // A single call is allowed. Only a description seen two or more times produces an
            // issue.
            if (size > 1) {
                report(invocations);
            }
        }
    }

    /**
     * Reports one issue
     *
     * @param entries the entries to be reported
     */
    private void report(final List<MethodInvocationTree> entries) {
        final List<JavaFileScannerContext.Location> locations = toLocations(entries);
        // Exactly one issue is raised per repeated description. For example, three calls give one
        // issue on the first call and two secondary locations.
        super.reportIssue(entries.get(0), "multiple getter invocations detected", locations, null);
    }

    /**
     * Transforms the entries into locations.
     *
     * @param entries the entries that shall be transformed
     * @return the matching locations
     */
    private List<JavaFileScannerContext.Location> toLocations(final List<MethodInvocationTree> entries) {
        int size = entries.size();
        // Requires at least one entry. With an empty list the capacity would be -1 and the
        // constructor would throw. The only caller passes two or more entries.
        final List<JavaFileScannerContext.Location> result = new ArrayList<>(size - 1);
        for (int i = 1; i < size; i++) {
            final JavaFileScannerContext.Location location = new JavaFileScannerContext.Location("multiple invocation", entries.get(i));
            result.add(location);
        }
        return result;
    }

    /**
     * Visits method invocations.
     *
     * @param methodInvocationTree the method invocation
     */
    private void visit(MethodInvocationTree methodInvocationTree) {
        final Arguments arguments = methodInvocationTree.arguments();
        final int size = arguments.size();
        // Only invocations without arguments count as getters. A size is never negative, so this
        // means zero arguments.
        if (size <= 0) {
            final MethodInvocationDescription methodInvocationDescription = MethodTreeService.toMethodInvocationDescription(methodInvocationTree);
            // Invocations that cannot be described are ignored.
            if (methodInvocationDescription != null) {
                final String methodName = methodInvocationDescription.getMethodName();
                final boolean anyGetterMethod = isGetterMethod(methodName);
                if (anyGetterMethod) {
                    addInvocation(methodInvocationTree, methodInvocationDescription);
                }
            }
        }
    }

    /**
     * Adds an invocation to the list
     *
     * @param methodInvocationTree        the tree visited
     * @param methodInvocationDescription the method invocation description
     */
    private void addInvocation(
            final MethodInvocationTree methodInvocationTree,
            final MethodInvocationDescription methodInvocationDescription) {
        List<MethodInvocationTree> invocations;
        if (methodInvocations.containsKey(methodInvocationDescription)) {
            invocations = methodInvocations.get(methodInvocationDescription);
            // Every repeat after the first is also logged, once per extra call.
            logger.warn("multiple invocation: {}", methodInvocationDescription);
        } else {
            invocations = new ArrayList<>();
            methodInvocations.put(methodInvocationDescription, invocations);
        }
        invocations.add(methodInvocationTree);
    }

    /**
     * Determines a getter method from the name.
     *
     * @param methodName the method name
     * @return <code>true</code> if it is a getter, <code>false</code> otherwise
     */
    private boolean isGetterMethod(final String methodName) {
        // The whole name must match, since matches() is used rather than find(). The BOOLEAN_IS
        // pattern is tried only when GETTER fails.
        final Matcher getMatcher = RegularPatterns.GETTER.matcher(methodName);
        boolean result = getMatcher.matches();
        if (!result) {
            final Matcher booleanIsMatcher = RegularPatterns.BOOLEAN_IS.matcher(methodName);
            result = booleanIsMatcher.matches();
        }
        return result;
    }
}
