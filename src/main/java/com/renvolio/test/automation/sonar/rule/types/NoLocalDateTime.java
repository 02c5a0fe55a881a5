/*
 * Reports variables declared as LocalDateTime and methods returning it, whether written plainly or
 * fully qualified. visitNode sends each subscribed node to an overload, which gets the type name
 * from a tree service and checks it against FORBIDDEN.
 */
package com.renvolio.test.automation.sonar.rule.types;

import com.renvolio.test.automation.sonar.tree.MethodTreeService;
import com.renvolio.test.automation.sonar.tree.VariableTreeService;

import java.util.List;
import java.util.Set;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.MethodTree;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.VariableTree;

@Rule(key = "TA0002")
public class NoLocalDateTime extends IssuableSubscriptionVisitor {

  /**
   * Both spellings are needed because an identifier type is compared as written, e.g.
   * LocalDateTime, while a qualified one resolves to java.time.LocalDateTime.
   */
  private static final Set<String> FORBIDDEN =
      Set.of("LocalDateTime", "java.time.LocalDateTime");

  @Override
  public List<Tree.Kind> nodesToVisit() {
    return List.of(Tree.Kind.VARIABLE, Tree.Kind.METHOD);
  }

  @Override
  public void visitNode(Tree tree) {
    var kind = tree.kind();
    switch (kind) {
      case VARIABLE -> visit((VariableTree) tree);
      case METHOD -> visit((MethodTree) tree);
      // Reached only if nodesToVisit adds a kind without a case here.
      default -> {
        throw new UnsupportedOperationException("unknown: " + kind);
      }
    }
  }

  private void visit(VariableTree tree) {
    var typeName = VariableTreeService.getType(tree);
    if (FORBIDDEN.contains(typeName)) {
      reportIssue(tree, "don't use LocalDateTime for a variable");
    }
  }

  private void visit(MethodTree tree) {
    var typeName = MethodTreeService.determineReturnType(tree);
    if (FORBIDDEN.contains(typeName)) {
      reportIssue(tree, "don't use LocalDateTime for a method's return type");
    }
  }
}
