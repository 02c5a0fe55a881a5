/*
 * Flags String declarations whose initializer is the empty-string constant, and `new String(...)`
 * calls whose single argument is that constant. visitNode sends each subscribed node to an
 * overload by its kind. Both overloads first require a String type, then share one constant check,
 * which reports on the whole declaration or constructor call rather than on the literal.
 */
package com.renvolio.test.automation.sonar.rule.fields;

import java.util.List;
import java.util.Optional;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.semantic.Type;
import org.sonar.plugins.java.api.tree.Arguments;
import org.sonar.plugins.java.api.tree.ExpressionTree;
import org.sonar.plugins.java.api.tree.NewClassTree;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.TypeTree;
import org.sonar.plugins.java.api.tree.VariableTree;

/**
 * no String a = "";
 */
@Rule(key = "TA0003")
public class NoBlankStrings extends IssuableSubscriptionVisitor {

  @Override
  public List<Tree.Kind> nodesToVisit() {
    // Only these two kinds ever reach visitNode, so its throwing branch is reached only if this
    // list and the dispatch there fall out of step.
    return List.of(Tree.Kind.VARIABLE, Tree.Kind.NEW_CLASS);
  }

  @Override
  public void visitNode(final Tree tree) {
    if (tree.is(Tree.Kind.VARIABLE)) {
      final VariableTree variableTree = (VariableTree) tree;
      check(variableTree);
    } else if (tree.is(Tree.Kind.NEW_CLASS)) {
      final NewClassTree newClassTree = (NewClassTree) tree;
      check(newClassTree);
    } else {
      throw new UnsupportedOperationException("unknown: " + tree.getClass().getName());
    }
  }

  private void check(VariableTree variableTree) {
    final TypeTree typeTree = variableTree.type();
    final Type type = typeTree.symbolType();
    // isSubtypeOf also accepts String itself; declarations of any other type are skipped before
    // the initializer is looked at.
    final boolean isString = type.isSubtypeOf("java.lang.String");
    if (isString) {
      final ExpressionTree expressionTree = variableTree.initializer();
      // A declaration without an initializer, such as `String a;`, has nothing to check.
      if (expressionTree != null) {
        check(variableTree, expressionTree);
      }
    }
  }

  private void check(Tree root, ExpressionTree expressionTree) {
    // Only expressions the analyzer can resolve to a String constant are considered; anything
    // else, such as a method call result, gives an empty Optional and is ignored.
    final Optional<String> asConstOpt = expressionTree.asConstant(String.class);
    if (asConstOpt.isPresent()) {
      final String asConstant = asConstOpt.get();
      if (asConstant.isEmpty()) {
        reportIssue(root, "don't assign empty String");
      }
    }
  }


  private void check(NewClassTree newClassTree) {
    final TypeTree identifierTypeTree = newClassTree.identifier();
    final Type type = identifierTypeTree.symbolType();
    final boolean isString = type.isSubtypeOf("java.lang.String");
    if (isString) {
      final Arguments arguments = newClassTree.arguments();
      final int size = arguments.size();
      // Only the one-argument constructor is examined, so `new String("")` is flagged while `new
      // String()` and forms with more arguments are not.
      if (size == 1) {
        final ExpressionTree argument = arguments.get(0);
        check(newClassTree, argument);
      }
    }

  }
}
