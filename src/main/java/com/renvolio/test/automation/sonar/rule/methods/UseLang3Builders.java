/*
 * Reports toString, hashCode, equals and compareTo methods, as classified by MethodTreeService,
 * whose body never mentions the matching commons-lang3 builder. For each such method that has a
 * body, a fresh BuilderFinder walks the whole block. It records a hit on a constructor call of the
 * builder, or on a method call whose receiver, as resolved by MethodTreeService.toFullyQualified,
 * names the builder simply or fully qualified. Nothing is carried from one method to the next.
 */
package com.renvolio.test.automation.sonar.rule.methods;

import com.renvolio.test.automation.sonar.rule.entity.MethodInvocationDescription;
import com.renvolio.test.automation.sonar.tree.MethodTreeService;
import com.renvolio.test.automation.sonar.tree.NewClassTreeService;

import java.util.List;

import org.sonar.check.Rule;
import org.sonar.plugins.java.api.IssuableSubscriptionVisitor;
import org.sonar.plugins.java.api.tree.BaseTreeVisitor;
import org.sonar.plugins.java.api.tree.BlockTree;
import org.sonar.plugins.java.api.tree.MethodInvocationTree;
import org.sonar.plugins.java.api.tree.MethodTree;
import org.sonar.plugins.java.api.tree.NewClassTree;
import org.sonar.plugins.java.api.tree.Tree;

/**
 * Reports toString, hashCode, equals and compareTo overrides that neither construct nor call
 * statically the matching commons-lang3 builder.
 */
@Rule(key = "TA0025")
public class UseLang3Builders extends IssuableSubscriptionVisitor {

    /**
     * Ends in a dot, so appending a simple builder name yields the full name, e.g.
     * org.apache.commons.lang3.builder.EqualsBuilder.
     */
    private static final String BUILDER_PACKAGE = "org.apache.commons.lang3.builder.";

    @Override
    public List<Tree.Kind> nodesToVisit() {
        return List.of(Tree.Kind.METHOD);
    }

    @Override
    public void visitNode(final Tree tree) {
        switch (tree.kind()) {
            case METHOD:
                check((MethodTree) tree);
                break;
            default:
                throw new UnsupportedOperationException("unknown: " + tree.kind());
        }
    }

    private void check(final MethodTree methodTree) {
        // Null for any method that is none of the four.
        final String builder = determineBuilder(methodTree);
        final BlockTree blockTree = methodTree.block();
        // Other methods, and these without a body, need no builder.
        if (builder != null && blockTree != null) {
            final BuilderFinder builderFinder = new BuilderFinder(builder);
            // The finder's visit methods call super, so a builder used at any depth inside the
            // body counts.
            blockTree.accept(builderFinder);
            if (!builderFinder.isFound()) {
                final String name = MethodTreeService.determineName(methodTree);
                // The message names the builder and the method, e.g. use HashCodeBuilder in
                // hashCode().
                reportIssue(methodTree.simpleName(), String.format("use %s in %s()", builder, name));
            }
        }
    }

    private static String determineBuilder(final MethodTree methodTree) {
        final String result;
        // The first classification that matches wins. The test file expects no issue for
        // equals(UseLang3Builders), so that overload must fall through to null here.
        if (MethodTreeService.isToString(methodTree)) {
            result = "ToStringBuilder";
        } else if (MethodTreeService.isHashCode(methodTree)) {
            result = "HashCodeBuilder";
        } else if (MethodTreeService.isEquals(methodTree)) {
            result = "EqualsBuilder";
        } else if (MethodTreeService.isCompareTo(methodTree)) {
            result = "CompareToBuilder";
        } else {
            result = null;
        }
        return result;
    }

    private static final class BuilderFinder extends BaseTreeVisitor {

        private final String builder;

        /**
         * Set once and never reset, so a finder serves exactly one method body.
         */
        private boolean found;

        BuilderFinder(final String builder) {
            this.builder = builder;
        }

        @Override
        public void visitNewClass(final NewClassTree tree) {
            final String className = NewClassTreeService.determineClassName(tree);
            check(className);
            // Continues into the constructor's arguments and any anonymous class body, so builders
            // nested there are still found.
            super.visitNewClass(tree);
        }

        /**
         * A static call such as EqualsBuilder.reflectionEquals(this, other) names the builder as
         * its receiver.
         */
        @Override
        public void visitMethodInvocation(final MethodInvocationTree tree) {
            final MethodInvocationDescription description = MethodTreeService.toFullyQualified(tree);
            // A call that MethodTreeService cannot describe returns null and contributes nothing.
            if (description != null) {
                check(description.getVariableName());
            }
            super.visitMethodInvocation(tree);
        }

        private void check(final String name) {
            // The simple name covers an imported builder and the full name covers a qualified use;
            // any class whose simple name equals the builder's also matches.
            if (builder.equals(name) || (BUILDER_PACKAGE + builder).equals(name)) {
                found = true;
            }
        }

        public boolean isFound() {
            return found;
        }
    }
}
