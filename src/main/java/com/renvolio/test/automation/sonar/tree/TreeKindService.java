package com.renvolio.test.automation.sonar.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.sonar.plugins.java.api.tree.Tree;

/**
 * Utility for {@link Tree.Kind}s. A service-oriented approach, no state involved.
 */
public final class TreeKindService {

  private TreeKindService() {}

  /**
   * Selects all {@link Tree.Kind}s which have an associated {@link Tree}
   * interface which is in the given {@code interfaces}.
   *
   * @param interfaces Collection of interfaces (which are extending {@link Tree})
   *     to be searched for.
   * @return all {@link Tree.Kind}s interested in.
   */
  @SuppressWarnings("unchecked")
  public static List<Tree.Kind> selectForAssociatedInterfaces(Class<? extends Tree>... interfaces) {
    // Null or empty input gives an empty list without scanning the kinds.
    var asSet = toSet(interfaces);
    var result = new ArrayList<Tree.Kind>();
    if (!asSet.isEmpty()) {
      // Results follow the declaration order of Tree.Kind. Several kinds can share one interface,
      // so a single interface may yield many kinds.
      for (var kind : Tree.Kind.values()) {
        var tree = kind.getAssociatedInterface();
        if (asSet.contains(tree)) {
          result.add(kind);
        }
      }
    }
    return result;
  }

  @SafeVarargs
  private static Set<Class<?>> toSet(Class<? extends Tree>... interfaces) {
    Set<Class<?>> result = new HashSet<>();
    // Guards against an explicit null array passed as the varargs.
    if (interfaces != null) {
      Collections.addAll(result, interfaces);
    }
    return result;
  }

}
