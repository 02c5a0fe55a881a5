package com.renvolio.test.automation.sonar.tree;

import org.sonar.plugins.java.api.tree.IdentifierTree;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.TypeTree;

/**
 * Utility for {@link TypeTree}s. A service-oriented approach, no state involved.
 */
public final class TypeTreeService {

  private TypeTreeService() {}

  /**
   * Retrieves the {@link TypeTree}'s name.
   * For a {@link Tree.Kind#IDENTIFIER} the name is returned as written,
   * which is not necessarily fully qualified (e.g. {@code LocalDateTime}).
   * For any other kind (e.g. {@link Tree.Kind#MEMBER_SELECT} like
   * {@code java.time.LocalDateTime}) the fully qualified name is taken
   * from the type system.
   *
   * @param typeTree The Type Tree to analyze.
   * @return the type's name as described above.
   */
  public static String fullyQualifiedName(TypeTree typeTree) {
    // An identifier keeps its name as written, even when an import qualifies it.
    return Tree.Kind.IDENTIFIER.equals(typeTree.kind())
        ? ((IdentifierTree) typeTree).name()
        : internalFqn(typeTree);
  }

  /**
   * Any non-identifier type, for example a qualified name, takes its name from the type system.
   */
  private static String internalFqn(TypeTree typeTree) {
    var type = typeTree.symbolType();
    return type.fullyQualifiedName();
  }

  /**
   * Retrieves the {@link TypeTree}'s name from the type system.
   * <br/> e.g. {@code LocalDateTime} for {@code java.time.LocalDateTime}
   *
   * @param typeTree The {@code TypeTree} to analyze.
   * @return The type's name.
   */
  public static String name(TypeTree typeTree) {
    // Comes from the type system, so the result is the simple name even when the source spells the
    // type fully qualified.
    return typeTree.symbolType().name();
  }

}
