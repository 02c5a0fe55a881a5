/*
 * Reports misplaced annotations named "TraceSize", under rule key TA0009. On a method returning
 * void, or returning anything other than an array, a collection or a map, it reports an issue.
 * Those three return kinds are accepted, the reverse of the Trace rule, and the base class
 * supplies each method node to visit.
 */
package com.renvolio.test.automation.sonar.rule.returns;

import com.renvolio.test.automation.sonar.tree.AnnotationTreeService;
import com.renvolio.test.automation.sonar.tree.MethodTreeService;

import java.util.List;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.tree.AnnotationTree;
import org.sonar.plugins.java.api.tree.MethodTree;

/**
 * Class containing the business logic for TA0009.
 */
@Rule(key = "TA0009")
public class TraceSizeAtUselessLocation extends TraceUselessBase {

    @Override
    protected void visit(MethodTree methodTree) {
        List<AnnotationTree> annotationTrees = MethodTreeService.getAnnotations(methodTree);
        if (hasTraceSizeAnnotation(annotationTrees)) {
            // Void is tested first so that it gets its own message.
            if (MethodTreeService.isReturningVoid(methodTree)) {
                reportIssue(methodTree, "@TraceSize annotation at a method returning void");
            } else if (MethodTreeService.isReturningArray(methodTree)) {
                /* ok */
            } else if (MethodTreeService.isReturningCollection(methodTree)) {
                /* ok */
            } else if (MethodTreeService.isReturningMap(methodTree)) {
                /* ok */
            } else {
                // For example a method returning String with this annotation ends up here.
                reportIssue(methodTree, "@TraceSize annotation useless here");
            }
        } else {
            /*nothing to report*/
        }
    }

    /**
     * Exact comparison with "TraceSize"; it returns false for an empty annotation list.
     */
    private boolean hasTraceSizeAnnotation(List<AnnotationTree> annotationTrees) {
        boolean result = false;
        for (AnnotationTree annotationTree: annotationTrees) {
            String name = AnnotationTreeService.determineAnnotationName(annotationTree);
            if ("TraceSize".equals(name)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
