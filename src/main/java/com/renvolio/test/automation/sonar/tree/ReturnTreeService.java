package com.renvolio.test.automation.sonar.tree;

import org.sonar.plugins.java.api.tree.ExpressionTree;
import org.sonar.plugins.java.api.tree.IdentifierTree;
import org.sonar.plugins.java.api.tree.MemberSelectExpressionTree;
import org.sonar.plugins.java.api.tree.ReturnStatementTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Utility for {@link ReturnStatementTree}s. A service-oriented approach, no state involved.
 */
public final class ReturnTreeService {

  private ReturnTreeService() {}

  /**
   * Determines the returned variable name from the given {@link ReturnStatementTree}.
   * <br/> e.g.
   * <pre>
   * public MockIt something() {
   *   var holder = new MockItHolder();
   *   return holder.mock;
   * }
   * </pre>
   * This would return
   * {@code holder.mock}
   * <pre>
   * public MockIt something() {
   *   var iAm = "test";
   *   return new MockIt(iAm);
   * }
   * </pre>
   * This would return
   * {@code null}
   * <br/>
   *
   * @param tree The Return Tree to analyze.
   * @return The returned variable name; <code>null</code> if no explicit variable was returned;
   *      otherwise the variable name.
   */
  public static String determineReturnedVariableName(ReturnStatementTree tree) {
    var expression = tree.expression();
    String variableName;
    // A bare return has no expression and yields null.
    if (expression != null) {
      variableName = switch (expression.kind()) {
        case IDENTIFIER -> returnedNameFrom((IdentifierTree) expression);
        case MEMBER_SELECT -> returnedNameFrom((MemberSelectExpressionTree) expression);
        // Method calls, instantiations, literals and other expressions yield null rather than a
        // name.
        default -> null;
      };
    } else {
      variableName = null;
    }
    return variableName;
  }

  /**
   * Handles a single level only: holder.mock gives holder.mock, while a deeper chain such as a.b.c
   * or a field of a call result such as foo().c gives null.
   */
  private static String returnedNameFrom(MemberSelectExpressionTree mset) {
    var variableName = mset.identifier().name();
    var first = determineFirst(mset.expression());
    return first != null ? String.format("%s.%s", first, variableName) : null;
  }

  private static String determineFirst(ExpressionTree expression) {
    String name;
    var kind = expression.kind();
    if (Tree.Kind.IDENTIFIER.equals(kind)) {
      var identifierTree = (IdentifierTree) expression;
      name = identifierTree.name();
    } else {
      name = null;
    }
    return name;
  }

  private static String returnedNameFrom(IdentifierTree identifierTree) {
    return identifierTree.name();
  }

}
