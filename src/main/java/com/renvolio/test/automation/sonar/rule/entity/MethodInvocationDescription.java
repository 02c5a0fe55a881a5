/*
 * Describes a method call by its receiver variable name, method name and parameter count, and can
 * only be created through its Builder because the constructor is private. Equality, hashing and
 * toString use only the variable and method names, so the parameter count never separates two
 * instances, for example in a HashSet.
 */
package com.renvolio.test.automation.sonar.rule.entity;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public final class MethodInvocationDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    private String variableName;

    private String methodName;

    private int numParameters;

    private MethodInvocationDescription() {
        super();
    }

    public String getVariableName() {
        return this.variableName;
    }

    public String getMethodName() {
        return this.methodName;
    }

    public int getNumParameters() {
        return this.numParameters;
    }

    /**
     * Leaves out numParameters, matching the fields used by equals.
     */
    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append(variableName)
                .append(methodName);

        String result = builder.build();

        return result;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder()
                .append(variableName)
                .append(methodName);

        int result = builder.build();

        return result;
    }

    /**
     * A call on list to get with 1 parameter equals one on list to get with 2 parameters, since
     * numParameters is not compared; hashCode uses the same two fields, so the equals/hashCode
     * contract holds.
     */
    @Override
    public boolean equals(Object otherObject) {
        boolean result;

        if (otherObject instanceof MethodInvocationDescription other) {
            EqualsBuilder builder = new EqualsBuilder()
                    .append(this.variableName, other.variableName)
                    .append(this.methodName, other.methodName);

            result = builder.build();
        } else {
            result = false;
        }

        return result;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Each builder fills a single instance. build() hands it out and clears this field, so the
         * builder is single-use: a second build() returns null and a later with... call throws
         * NullPointerException.
         */
        protected MethodInvocationDescription instance = new MethodInvocationDescription();

        protected Builder() {
            super();
        }

        public MethodInvocationDescription build() {
            MethodInvocationDescription result = this.instance;

            this.instance = null;

            return result;
        }

        public Builder withVariableName(String variableName) {
            this.instance.variableName = variableName;

            return this;
        }

        public Builder withMethodName(String methodName) {
            this.instance.methodName = methodName;

            return this;
        }

        public Builder withNumParameters(int numParameters) {
            this.instance.numParameters = numParameters;

            return this;
        }
    }
}
