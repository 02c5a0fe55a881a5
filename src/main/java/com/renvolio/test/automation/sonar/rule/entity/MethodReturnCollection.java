/*
 * Groups the return statements found for one method signature with the return limit that applies
 * to it. The list field is final and grows only through addReturnTree. getReturnTrees returns a
 * read-only view, so callers see later additions but cannot change the list. maxReturns can still
 * be set after build.
 */
package com.renvolio.test.automation.sonar.rule.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.sonar.plugins.java.api.tree.ReturnStatementTree;

public final class MethodReturnCollection implements Serializable {

    private static final long serialVersionUID = 1L;

    private String methodSignature;

    private int maxReturns;

    private final List<ReturnStatementTree> returnTrees;

    private MethodReturnCollection() {
        super();

        this.returnTrees = new ArrayList<>();
    }

    public String getMethodSignature() {
        return this.methodSignature;
    }

    /**
     * This is a view, not a copy: it reflects trees added afterwards, and modifying it throws
     * UnsupportedOperationException.
     */
    public List<ReturnStatementTree> getReturnTrees() {
        return Collections.unmodifiableList(returnTrees);
    }

    public int getMaxReturns() {
        return this.maxReturns;
    }

    public void setMaxReturns(int maxReturns) {
        this.maxReturns = maxReturns;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void addReturnTree(ReturnStatementTree tree) {
        this.returnTrees.add(tree);
    }

    public static class Builder {

        protected MethodReturnCollection instance = new MethodReturnCollection();

        protected Builder() {
            super();
        }

        /**
         * Hands out the single instance and drops it, so a second build() returns null.
         */
        public MethodReturnCollection build() {
            MethodReturnCollection result = this.instance;

            this.instance = null;

            return result;
        }

        public Builder withMethodSignature(String methodSignature) {
            this.instance.methodSignature = methodSignature;

            return this;
        }

        public Builder withMaxReturns(int maxReturns) {
            this.instance.maxReturns = maxReturns;

            return this;
        }

        /**
         * Replaces rather than appends: existing trees are cleared first, and a null argument
         * leaves the list empty.
         */
        public Builder withReturnTrees(List<ReturnStatementTree> returnTrees) {
            this.instance.returnTrees.clear();

            if (returnTrees != null) {
                this.instance.returnTrees.addAll(returnTrees);
            }

            return this;
        }
    }
}
