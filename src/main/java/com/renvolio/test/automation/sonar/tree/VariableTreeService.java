package com.renvolio.test.automation.sonar.tree;

import java.util.ArrayList;
import java.util.List;

import org.sonar.plugins.java.api.tree.Modifier;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.VariableTree;

/**
 * Utility for {@link VariableTree}s. A service-oriented approach, no state involved.
 */
public final class VariableTreeService {

  private VariableTreeService() {}

  /**
   * Gets the type for the given {@link VariableTree}.
   * <p/>
   * See {@link TypeTreeService#fullyQualifiedName(org.sonar.plugins.java.api.tree.TypeTree)}
   * for how the name is determined.
   *
   * @param tree The Variable Tree to analyze.
   * @return The name of the type.
   */
  public static String getType(VariableTree tree) {
    // The result is a simple or a fully qualified name depending on how the type is written.
    return TypeTreeService.fullyQualifiedName(tree.type());
  }

  /**
   * Returns the {@link VariableTree}'s annotations.
   * If it has none, it will return an empty {@link List}.
   *
   * @param variableTree The Variable Tree to analyze.
   * @return All the found annotations.
   */
  public static List<String> determineAnnotations(VariableTree variableTree) {
    List<String> result = new ArrayList<>();
    // Keeps the declaration order. An annotation type of an unsupported shape throws.
    for (var annotationTree : variableTree.modifiers().annotations()) {
      var name = AnnotationTreeService.determineAnnotationName(annotationTree);
      result.add(name);
    }
    return result;
  }

  /**
   * Returns the {@link VariableTree}'s name.
   *
   * @param variableTree The Variable Tree to analyze.
   * @return the name.
   */
  public static String determineName(VariableTree variableTree) {
    return variableTree.simpleName().name();
  }

  /**
   * Checks whether the {@link VariableTree} is <code>static</code> or not.
   *
   * @param variableTree The Variable Tree to analyze.
   * @return true if it is, otherwise false.
   */
  public static boolean isStatic(VariableTree variableTree) {
    return isModifier(variableTree, Modifier.STATIC);
  }

  /**
   * Checks whether the {@link VariableTree} is <code>final</code> or not.
   *
   * @param variableTree The Variable Tree to analyze.
   * @return true if it is, otherwise false.
   */
  public static boolean isFinal(VariableTree variableTree) {
    return isModifier(variableTree, Modifier.FINAL);
  }

  /**
   * Checks whether the given {@link VariableTree} is both, <code>static</code>
   * and <code>final</code>.
   *
   * @param variableTree The Variable Tree to evaluate.
   * @return true if it is, otherwise false.
   */
  public static boolean isStaticFinal(VariableTree variableTree) {
    return isStatic(variableTree) && isFinal(variableTree);
  }

  /**
   * Stops at the first matching modifier keyword.
   */
  private static boolean isModifier(VariableTree variableTree, Modifier expected) {
    var modifiers = variableTree.modifiers().modifiers();
    boolean result = false;
    for (var modifierKeywordTree : modifiers) {
      var modifier = modifierKeywordTree.modifier();
      if (expected.equals(modifier)) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Checks whether the given {@link VariableTree} is within an {@code interface}.
   *
   * @param variableTree The Variable Tree to evaluate.
   * @return true if it is, otherwise false.
   */
  public static boolean isInInterface(VariableTree variableTree) {
    // Only the direct parent is checked: a field of a class nested inside an interface, or a local
    // variable, gives false.
    var parent = variableTree.parent();
    return Tree.Kind.INTERFACE.equals(parent.kind());
  }

}
