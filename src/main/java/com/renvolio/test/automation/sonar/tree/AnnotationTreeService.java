package com.renvolio.test.automation.sonar.tree;

import org.sonar.plugins.java.api.tree.AnnotationTree;
import org.sonar.plugins.java.api.tree.IdentifierTree;
import org.sonar.plugins.java.api.tree.MemberSelectExpressionTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Utility for {@link AnnotationTree}s. A service-oriented approach, no state involved.
 */
public final class AnnotationTreeService {

  private AnnotationTreeService() {}

  /**
   * Returns the Annotation's name as written. If it has no package,
   * only the name will be returned (e.g. {@code Override}),
   * otherwise the full qualified name will be returned
   * (e.g. {@code org.junit.jupiter.api.Test}).
   * <p/>
   * An Annotation which is placed before a Tree (e.g. {@code MethodTree})
   * is retrieved using {@link org.sonar.plugins.java.api.tree.ModifiersTree#annotations()}.
   *
   * @param annotationTree The Annotation to analyze.
   * @return The Annotation's (full qualified) name.
   * @throws UnsupportedOperationException if an unknown {@link Tree} is
   *     encountered.
   */
  public static String determineAnnotationName(AnnotationTree annotationTree) {
    // A simple annotation such as Override is an identifier; a qualified one is a chain of member
    // selects.
    String annotationName =
        switch (annotationTree.annotationType().kind()) {
          case IDENTIFIER -> annotationTree.annotationType().toString();
          case MEMBER_SELECT -> determineAnnotationName(
              (MemberSelectExpressionTree) annotationTree.annotationType(), "");
          // Any other annotation type shape aborts the analysis rather than yielding a partial
          // name.
          default -> throw new UnsupportedOperationException(
              "unknown: " + annotationTree.annotationType().kind());
        };
    return annotationName;
  }

  /**
   * Builds the name from the rightmost segment leftwards. For org.junit.jupiter.api.Test, upToNow
   * grows from Test to api.Test, then jupiter.api.Test and junit.jupiter.api.Test, and the
   * identifier org ends it as org.junit.jupiter.api.Test.
   */
  private static String determineAnnotationName(
      MemberSelectExpressionTree tree, String upToNow) {
    var fieldName = tree.identifier().name();
    // The outermost call passes an empty string, so no trailing dot is added.
    if (!upToNow.isEmpty()) {
      fieldName = fieldName + "." + upToNow;
    }
    var expr = tree.expression();
    return switch (expr.kind()) {
      case IDENTIFIER -> ((IdentifierTree) expr).name() + "." + fieldName;
      case MEMBER_SELECT -> determineAnnotationName((MemberSelectExpressionTree) expr, fieldName);
      default -> throw new UnsupportedOperationException("unknown: " + expr.kind());
    };
  }

}
