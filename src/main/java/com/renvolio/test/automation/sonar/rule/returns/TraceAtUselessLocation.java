/*
 * Reports methods carrying an annotation named "Trace" whose return is void, an array, a
 * collection or a map, under rule key TA0008. The base class hands each method node to visit,
 * which first finds the annotation and then tests the return kinds in order. The first matching
 * return kind produces one report, and any other return type passes.
 */
package com.renvolio.test.automation.sonar.rule.returns;

import com.renvolio.test.automation.sonar.tree.AnnotationTreeService;
import com.renvolio.test.automation.sonar.tree.MethodTreeService;

import java.util.List;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.tree.AnnotationTree;
import org.sonar.plugins.java.api.tree.MethodTree;

/**
 * Class containing the business logic for TA0008.
 */
@Rule(key = "TA0008")
public class TraceAtUselessLocation extends TraceUselessBase {

    @Override
    protected void visit(MethodTree methodTree) {
        // Annotations are read through MethodTreeService, and the return kinds are tested by the
        // same service below.
        List<AnnotationTree> annotationTrees = MethodTreeService.getAnnotations(methodTree);
        if (hasTraceAnnotation(annotationTrees)) {
            // The checks are exclusive, so a method yields at most one issue from this rule.
            if (MethodTreeService.isReturningVoid(methodTree)) {
                reportIssue(methodTree, "@Trace annotation at a method returning void");
            } else if (MethodTreeService.isReturningArray(methodTree)) {
                reportIssue(methodTree, "@Trace annotation at a method returning an array");
            } else if (MethodTreeService.isReturningCollection(methodTree)) {
                reportIssue(methodTree, "@Trace annotation at a method returning a collection");
            } else if (MethodTreeService.isReturningMap(methodTree)) {
                reportIssue(methodTree, "@Trace annotation at a method returning a map");
            } else {
                /* nothing to report */
            }
        } else {
            /*nothing to report*/
        }
    }

    /**
     * Compares each determined annotation name to "Trace" exactly and stops at the first match; an
     * empty list gives false, and a name such as "TraceSize" does not match.
     */
    private boolean hasTraceAnnotation(List<AnnotationTree> annotationTrees) {
        boolean result = false;
        for (AnnotationTree annotationTree: annotationTrees) {
            String name = AnnotationTreeService.determineAnnotationName(annotationTree);
            if ("Trace".equals(name)) {
                result = true;
                break;
            }
        }
        return result;
    }

}
