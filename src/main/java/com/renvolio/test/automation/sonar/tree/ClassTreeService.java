package com.renvolio.test.automation.sonar.tree;

import org.sonar.plugins.java.api.tree.ClassTree;
import org.sonar.plugins.java.api.tree.CompilationUnitTree;
import org.sonar.plugins.java.api.tree.IdentifierTree;
import org.sonar.plugins.java.api.tree.MemberSelectExpressionTree;
import org.sonar.plugins.java.api.tree.NewClassTree;
import org.sonar.plugins.java.api.tree.PackageDeclarationTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Utility for {@link ClassTree}s. A service-oriented approach, no state involved.
 */
public final class ClassTreeService {

  private ClassTreeService() {}

  /**
   * Returns the {@link NewClassTree}'s type as text.
   *
   * @param newClassTree The {@code NewClassTree} to analyze.
   * @return The textual form of the instantiated type.
   */
  public static String determineClassName(NewClassTree newClassTree) {
    return newClassTree.identifier().toString();
  }

  /**
   * Returns the {@link ClassTree}'s simple name.
   * <p/>
   * If the {@link ClassTree} is an anonymous class, {@code "new anonymous "}
   * followed by the textual form of the class tree will be returned.
   *
   * @param classTree The {@code ClassTree} to analyze.
   * @return The simple class name; or a description for anonymous classes.
   * @throws UnsupportedOperationException if a class without name is not
   *     part of a {@link Tree.Kind#NEW_CLASS}.
   */
  public static String determineClassName(ClassTree classTree) {
    String className;
    // Only anonymous classes have no simple name.
    if (classTree.simpleName() != null) {
      className = classTree.simpleName().name();
    } else {
      var parentKind = classTree.parent().kind();
      // An anonymous class body hangs directly under the new expression that creates it; any other
      // nameless class throws.
      if (Tree.Kind.NEW_CLASS.equals(parentKind)) {
        className = "new anonymous " + classTree.toString();
      } else {
        throw new UnsupportedOperationException("unknown: " + parentKind);
      }
    }
    return className;
  }

  /**
   * Returns the {@link ClassTree}'s corresponding package name, if any.
   * If the {@link ClassTree} is in the default package,
   * {@code null} will be returned.
   * <p/>
   * The {@link ClassTree} needs to be contained within a
   * {@link CompilationUnitTree}, otherwise no package information can be retrieved.
   *
   * @param classTree The {@code ClassTree} to search for.
   * @return the name of the corresponding package; if not default package,
   *      otherwise <code>null</code>.
   */
  public static String determinePackageName(ClassTree classTree) {
    // Stays null for the default package and also when no compilation unit is found above the
    // class.
    String packageName = null;
    var compilationUnitTree = navigateToCompilationUnitTree(classTree);
    if (compilationUnitTree != null) {
      var packageDeclarationTree = compilationUnitTree.packageDeclaration();
      if (packageDeclarationTree != null) {
        packageName = determinePackageName(packageDeclarationTree);
      }
    }
    return packageName;
  }

  /**
   * Returns the {@link ClassTree}'s full qualified name. For a class
   * located in the default package, only the class name will be returned;
   * otherwise, package and class name will be returned, separated by a dot.
   *
   * @param classTree The {@link ClassTree} to search for.
   * @return the full qualified name of the {@code ClassTree};
   *      just class name if default package,
   *      otherwise (package, dot, class name).
   */
  public static String determineFullQualifiedName(ClassTree classTree) {
    // package
    var packageName = determinePackageName(classTree);
    // class
    var className = determineClassName(classTree);
    // full qualified name
    var fqName = className;
    // With no package only the class name is used; otherwise a package p and class Foo give p.Foo.
    if (packageName != null) {
      fqName = String.format("%s.%s", packageName, className);
    }
    return fqName;
  }

  private static String determinePackageName(PackageDeclarationTree packageDeclarationTree) {
    String packageName;
    var expr = packageDeclarationTree.packageName();
    if (expr.is(Tree.Kind.MEMBER_SELECT)) {
      var ms = (MemberSelectExpressionTree) expr;
      packageName = ms.identifier().symbol().name();
    } else if (expr.is(Tree.Kind.IDENTIFIER)) {
      packageName = ((IdentifierTree) expr).name();
    } else {
      throw new UnsupportedOperationException("unknown: " + expr.kind());
    }
    return packageName;
  }

  /**
   * Walks up the parents until the compilation unit. Returns null for a tree not attached to one.
   */
  private static CompilationUnitTree navigateToCompilationUnitTree(Tree source) {
    var parent = source.parent();
    CompilationUnitTree result = null;
    while (parent != null) {
      if (parent.is(Tree.Kind.COMPILATION_UNIT)) {
        result = (CompilationUnitTree) parent;
        break;
      }
      parent = parent.parent();
    }
    return result;
  }

}
