package com.renvolio.test.automation.sonar.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.sonar.plugins.java.api.JavaFileScannerContext;
import org.sonar.plugins.java.api.tree.BinaryExpressionTree;
import org.sonar.plugins.java.api.tree.ConditionalExpressionTree;
import org.sonar.plugins.java.api.tree.ExpressionTree;
import org.sonar.plugins.java.api.tree.MemberSelectExpressionTree;
import org.sonar.plugins.java.api.tree.ParenthesizedTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Utility for {@link Tree}s in general. A service-oriented approach,
 * no state involved.
 */
public final class TreeService {

  private TreeService() {}

  /**
   * Checks whether the given {@code ParenthesizedTree} is a conditional
   * "unequal null" check, i.e. a pattern like:
   * <pre>
   *   {@code (m != null ? m.create() : null)}
   * </pre>
   * The condition has to compare an identifier against {@code null} with
   * {@code !=}, the "true" part has to be a method invocation or an instantiation
   * and the "false" part has to be the {@code null} literal.
   * If the pattern matches, the "true" part expression is returned.
   *
   * @param parenthesizedTree The {@code ParenthesizedTree} to check.
   * @return either the "true" part expression,
   *     or {@code null} if the given {@code parenthesizedTree}
   *     does not fulfill the pattern.
   */
  public static ExpressionTree isConditionalUnequalZeroCheck(ParenthesizedTree parenthesizedTree) {
    // Only a parenthesized conditional is inspected; any other content gives null.
    var expression = parenthesizedTree.expression();
    ExpressionTree result = null;
    if (Tree.Kind.CONDITIONAL_EXPRESSION.equals(expression.kind())) {
      var cet = (ConditionalExpressionTree) expression;
      result = isConditionalUnequalZeroCheck(cet);
    }
    return result;
  }

  private static ExpressionTree isConditionalUnequalZeroCheck(ConditionalExpressionTree cet) {
    var trueKind = cet.trueExpression().kind();
    var falseKind = cet.falseExpression().kind();
    var condKind = cet.condition().kind();
    ExpressionTree result = null;
    // Only node kinds are checked: the identifier in the condition is not compared with the
    // receiver in the true part.
    if ( (Tree.Kind.METHOD_INVOCATION.equals(trueKind)
          || Tree.Kind.NEW_CLASS.equals(trueKind))
        && Tree.Kind.NULL_LITERAL.equals(falseKind)
        && Tree.Kind.NOT_EQUAL_TO.equals(condKind)) {
      // A condition of kind NOT_EQUAL_TO is a binary expression, so this cast holds.
      var isCheck = isConditionalUnequalZeroCheck((BinaryExpressionTree) cet.condition());
      if (isCheck) {
        result = cet.trueExpression();
      }
    }
    return result;
  }

  /**
   * The operand order matters: x != null matches, null != x does not.
   */
  private static boolean isConditionalUnequalZeroCheck(BinaryExpressionTree binaryExpression) {
    var leftOpKind = binaryExpression.leftOperand().kind();
    var rightOpKind = binaryExpression.rightOperand().kind();
    return Tree.Kind.IDENTIFIER.equals(leftOpKind)
        && Tree.Kind.NULL_LITERAL.equals(rightOpKind);
  }

  /**
   * Creates a {@link List} of {@link JavaFileScannerContext.Location}s based
   * on the given {@link Tree}s and the given {@code message}.
   * <p/>
   * Needed for reporting on extra locations.
   * If none are given, an empty {@link List} will be returned.
   *
   * @param trees The {@link Tree}s to create Locations of.
   * @param message The Message the Locations should have.
   * @return an {@link List} of {@link JavaFileScannerContext.Location}s.
   */
  public static List<JavaFileScannerContext.Location> toLocations(Collection<Tree> trees, String message) {
    // Keeps the order of the given trees; null trees would fail when iterated.
    List<JavaFileScannerContext.Location> result = new ArrayList<>();
    for (var tree : trees) {
      var location = toLocation(tree, message);
      result.add(location);
    }
    return result;
  }

  /**
   * Creates a {@link JavaFileScannerContext.Location} based on the given
   * {@link Tree} and the given {@code message}.
   * <p/>
   * Needed for reporting on extra locations.
   *
   * @param tree The {@link Tree} to create a Location of.
   * @param message The Message the Location should have.
   * @return a {@link JavaFileScannerContext.Location}.
   */
  public static JavaFileScannerContext.Location toLocation(Tree tree, String message) {
    // The message comes first in the Location constructor, the tree second.
    return new JavaFileScannerContext.Location(message, tree);
  }

  /**
   * Checks if the given {@link Tree} is a {@link Tree.Kind#BOOLEAN_LITERAL}.
   *
   * @param tree The {@link Tree} to check for.
   * @return true if it is, otherwise false.
   */
  public static boolean isBooleanLiteral(Tree tree) {
    var kind = tree.kind();
    return Tree.Kind.BOOLEAN_LITERAL.equals(kind);
  }

  /**
   * Checks if the given {@link Tree} is a wrapping for {@link Boolean}s
   * (like Boolean.TRUE).
   *
   * @param tree The {@link Tree} to check for.
   * @return true if it is, otherwise false.
   */
  public static boolean isBooleanWrapper(Tree tree) {
    var kind = tree.kind();
    boolean result = false;
    // Only a field access can match; Boolean.valueOf(...) is a method invocation and gives false.
    if (Tree.Kind.MEMBER_SELECT.equals(kind)) {
      var mset = (MemberSelectExpressionTree) tree;
      var fieldName = mset.identifier().name();
      // The qualifier's kind comes from the type system, so the comparison is not against the text
      // as written.
      var fqn = mset.expression().symbolType().fullyQualifiedName();
      result = ("java.lang.Boolean".equals(fqn) || "Boolean".equals(fqn))
        && ("TRUE".equals(fieldName) || "FALSE".equals(fieldName));
    }
    return result;
  }

  /**
   * Checks if the given {@link Tree}'s direct parent is of one of
   * the given {@link Tree.Kind}s.
   * Example: a {@link Tree.Kind#RETURN_STATEMENT} is directly
   * above a {@link Tree.Kind#BOOLEAN_LITERAL}
   * ({@code return true;} for instance).
   *
   * @param tree The {@link Tree} whose parent is checked.
   * @param searched The {@link Tree.Kind Kind(s)} to search for.
   * @return true when one of the {@link Tree.Kind Kind(s)} is found, otherwise false.
   */
  public static boolean parentIs(Tree tree, Tree.Kind... searched) {
    // The tree must have a parent, so this is not meant for the root tree.
    var parent = tree.parent();
    return parent.is(searched);
  }

}
