/*
 * Reports each method invocation and annotation whose name fully matches the MOCK pattern. Each
 * node kind is reduced to a name by its own tree service, and both then go through the same
 * matcher check, which reports on the whole invocation or annotation node.
 */
package com.renvolio.test.automation.sonar.rule.fields;

import com.renvolio.test.automation.sonar.tree.AnnotationTreeService;
import com.renvolio.test.automation.sonar.tree.MethodTreeService;
import com.renvolio.test.automation.sonar.util.RegularPatterns;

import java.util.List;
import java.util.regex.Matcher;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.AnnotationTree;
import org.sonar.plugins.java.api.tree.MethodInvocationTree;
import org.sonar.plugins.java.api.tree.Tree;

@Rule(key = "TA0006")
public class NoMocks extends IssuableSubscriptionVisitor {
  @Override
  public List<Tree.Kind> nodesToVisit() {
    return List.of(Tree.Kind.METHOD_INVOCATION, Tree.Kind.ANNOTATION);
  }

  @Override
  public void visitNode(Tree tree) {
    final Tree.Kind kind = tree.kind();
    // Any kind outside nodesToVisit throws, so a kind added there needs a matching case here.
    switch (kind) {
      case METHOD_INVOCATION:
        check((MethodInvocationTree) tree);
        break;
      case ANNOTATION:
        check((AnnotationTree) tree);
        break;
      default:
        throw new UnsupportedOperationException("unknown: " + kind);
    }
  }

  private void check(MethodInvocationTree methodInvocationTree) {
    final String name = MethodTreeService.determineMethodName(methodInvocationTree);
    check(methodInvocationTree, name);
  }

  private void check(AnnotationTree annotationTree) {
    final String name = AnnotationTreeService.determineAnnotationName(annotationTree);
    check(annotationTree, name);
  }

  private void check(final Tree tree, final String name) {
    final Matcher matcher = RegularPatterns.MOCK.matcher(name);
    // matches requires the pattern to cover the entire name, not just part of it, so the pattern
    // alone decides whether prefixes or suffixes around a match are accepted.
    boolean matches = matcher.matches();
    if (matches) {
      super.reportIssue(tree, "mocking is not allowed here");
    }
  }
}
