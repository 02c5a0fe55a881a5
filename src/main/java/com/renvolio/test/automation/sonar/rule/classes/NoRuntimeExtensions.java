/*
 * Flags any class whose extends clause names a type with a fully qualified name ending in
 * RuntimeException, reporting on the whole class tree.
 */
package com.renvolio.test.automation.sonar.rule.classes;

import com.renvolio.test.automation.sonar.tree.TypeTreeService;

import java.util.List;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.ClassTree;
import org.sonar.plugins.java.api.tree.Tree;
import org.sonar.plugins.java.api.tree.Tree.Kind;
import org.sonar.plugins.java.api.tree.TypeTree;

@Rule(key = "TA0014")
public class NoRuntimeExtensions extends IssuableSubscriptionVisitor {

    @Override
    public List<Kind> nodesToVisit() {
        return List.of(Kind.CLASS);
    }

    @Override
    public void visitNode(Tree tree) {
        ClassTree classTree = (ClassTree) tree;

        TypeTree typeTree = classTree.superClass();

        // superClass() is null when there is no extends clause, so such classes are skipped.
        if ( typeTree != null ) {
            String fqn = TypeTreeService.fullyQualifiedName(typeTree);

            // This is a suffix match, so both java.lang.RuntimeException and a class named
            // MyRuntimeException trigger it.
            if (fqn.endsWith("RuntimeException")) {
                this.reportIssue(tree, "don't extend RuntimeException");
            }
        }
    }
}
