package com.renvolio.test.automation.sonar.tree;

import org.sonar.plugins.java.api.tree.IdentifierTree;
import org.sonar.plugins.java.api.tree.ImportTree;
import org.sonar.plugins.java.api.tree.MemberSelectExpressionTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Utility for {@link ImportTree}s. A service-oriented approach, no state involved.
 */
public final class ImportTreeService {

  private ImportTreeService() {}

  /**
   * Returns the {@link ImportTree}'s fully qualified package and class name.
   * The {@link Tree.Kind} of {@link ImportTree#qualifiedIdentifier()} and its parts
   * has to be {@link Tree.Kind#IDENTIFIER} or {@link Tree.Kind#MEMBER_SELECT},
   * otherwise an {@link UnsupportedOperationException} will be thrown.
   *
   * @param importTree The Import Tree with the desired value to analyze.
   * @return the fully qualified package and class name, something like
   *     {@code java.time.LocalDateTime} for instance.
   * @throws UnsupportedOperationException if the {@link ImportTree}'s path was not
   *     the expected one.
   */
  public static String getFullyQualifiedPath(ImportTree importTree) {
    var fqn = internalQualifiedName(importTree.qualifiedIdentifier());
    return fqn;
  }

  /**
   * Recurses into the left side first, so segments come out in source order. For
   * java.time.LocalDateTime the nested selects give java, then java.time, then
   * java.time.LocalDateTime.
   */
  private static String internalQualifiedName(Tree qualifiedIdentifier) {
    String internalFqn;
    if (qualifiedIdentifier.is(Tree.Kind.MEMBER_SELECT)) {
      var ms = (MemberSelectExpressionTree) qualifiedIdentifier;
      var sb = new StringBuilder(internalQualifiedName(ms.expression()));
      sb.append(".");
      sb.append(ms.identifier().name());
      internalFqn = sb.toString();
    } else if (qualifiedIdentifier.is(Tree.Kind.IDENTIFIER)) {
      internalFqn = ((IdentifierTree) qualifiedIdentifier).name();
    } else {
      // The message names the tree's implementation class, not its kind.
      throw new UnsupportedOperationException(
          "unknown: " + qualifiedIdentifier.getClass().getSimpleName());
    }
    return internalFqn;
  }

}
