package com.renvolio.test.automation.sonar.tree;

import org.sonar.plugins.java.api.tree.AssignmentExpressionTree;
import org.sonar.plugins.java.api.tree.IdentifierTree;
import org.sonar.plugins.java.api.tree.MemberSelectExpressionTree;
import org.sonar.plugins.java.api.tree.NewClassTree;
import org.sonar.plugins.java.api.tree.ParameterizedTypeTree;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.TypeTree;
import org.sonar.plugins.java.api.tree.VariableTree;

/**
 * Utility for {@link NewClassTree}s. A service-oriented approach, no state involved.
 */
public final class NewClassTreeService {

  private static final String UNKNOWN = "unknown: ";

  private NewClassTreeService() {}

  /**
   * Returns the {@link NewClassTree}'s class name as written, without type parameters.
   * E.g.: {@code new HashMap<>()} => {@code HashMap},
   * {@code new java.util.HashMap<>()} => {@code java.util.HashMap}.
   *
   * @param newClassTree The {@code NewClassTree} to analyze.
   * @return The class name as written, without type parameters.
   */
  public static String determineClassName(NewClassTree newClassTree) {
    // The class name is taken from the type as written, so imports and aliases are not resolved.
    var name = determineClassName(newClassTree.identifier());
    return name;
  }

  /**
   * Returns the {@link NewClassTree}'s corresponding variable name.
   * The {@link NewClassTree} has to be directly part of a variable
   * declaration or an assignment.
   * <p/>
   * Does not verify if the assignment, variable initialization etc.
   * is done properly.
   *
   * @param tree The {@code NewClassTree} to analyze.
   * @return the {@link NewClassTree}'s variable name.
   * @throws UnsupportedOperationException if the parent's {@link Tree.Kind} is not
   *     one of {@link Tree.Kind#VARIABLE}, {@link Tree.Kind#ASSIGNMENT}, or if the assignment's
   *     target is neither a name nor a field access.
   */
  public static String determineVariableName(NewClassTree tree) {
    // Only the direct parent counts: a new expression wrapped in parentheses, a cast or a method
    // call has another parent kind and throws.
    var parent = tree.parent();
    var name = switch (parent.kind()) {
      case VARIABLE -> determineVariableName((VariableTree) parent);
      case ASSIGNMENT -> determineVariableName((AssignmentExpressionTree) parent);
      default -> throw new UnsupportedOperationException(UNKNOWN + parent.kind());
    };
    return name;
  }

  /**
   * Returns true, if the given {@link NewClassTree} is a soft assertion.
   * <p/>
   * Neither checks for name collisions nor correct package usage.
   *
   * @param newClassTree The {@link NewClassTree} to check for.
   * @return true when it's a soft assertion, false otherwise.
   */
  public static boolean isSoftAssertion(NewClassTree newClassTree) {
    var className = NewClassTreeService.determineClassName(newClassTree);
    // Compared against the text as written, so any class with that simple name matches.
    return "SoftAssertions".equals(className)
            || "org.assertj.core.api.SoftAssertions".equals(className);
  }

  private static String determineClassName(TypeTree typeTree) {
    String name = switch (typeTree.kind()) {
      case IDENTIFIER -> determineClassName((IdentifierTree) typeTree);
      // Type arguments are dropped by descending into the raw type: new java.util.HashMap<String,
      // Integer>() gives java.util.HashMap.
      case PARAMETERIZED_TYPE -> determineClassName((ParameterizedTypeTree) typeTree);
      case MEMBER_SELECT -> determineClassName((MemberSelectExpressionTree) typeTree, "");
      default -> throw new UnsupportedOperationException(UNKNOWN + typeTree.kind());
    };
    return name;
  }

  /**
   * Same right-to-left build as for annotations: for java.util.HashMap, parent grows from empty to
   * HashMap, then util.HashMap, and the identifier java ends it.
   */
  private static String determineClassName(
      MemberSelectExpressionTree memberSelectExpressionTree, String parent) {
    var fieldName = memberSelectExpressionTree.identifier().name();
    if (!parent.isEmpty()) {
      fieldName = fieldName + "." + parent;
    }
    var expr = memberSelectExpressionTree.expression();
    return switch (expr.kind()) {
      case IDENTIFIER -> ((IdentifierTree) expr).name() + "." + fieldName;
      case MEMBER_SELECT -> determineClassName((MemberSelectExpressionTree) expr, fieldName);
      default -> throw new UnsupportedOperationException(UNKNOWN + expr.kind());
    };
  }

  private static String determineClassName(IdentifierTree identifierTree) {
    var name = identifierTree.name();
    return name;
  }

  private static String determineClassName(ParameterizedTypeTree parameterizedTypeTree) {
    var name = determineClassName(parameterizedTypeTree.type());
    return name;
  }

  private static String determineVariableName(VariableTree tree) {
    var name = tree.simpleName().name();
    return name;
  }

  private static String determineVariableName(AssignmentExpressionTree tree) {
    // A field target such as this.softly gives the field's name; any other target throws.
    var variable = tree.variable();
    var name = switch (variable.kind()) {
      case IDENTIFIER -> ((IdentifierTree) variable).name();
      case MEMBER_SELECT -> ((MemberSelectExpressionTree) variable).identifier().name();
      default -> throw new UnsupportedOperationException(UNKNOWN + variable.kind());
    };
    return name;
  }

}
