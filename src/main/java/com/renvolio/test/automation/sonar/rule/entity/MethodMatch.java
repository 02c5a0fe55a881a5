/*
 * Pairs a class regex with a method regex and keeps each both as its source string and as a
 * compiled Pattern. The setters, which the Builder also uses, compile at once, so callers read
 * ready patterns through the pattern getters. The compiled fields are excluded from Jackson
 * serialization, so only the regex strings appear in JSON.
 */
package com.renvolio.test.automation.sonar.rule.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Regular expressions matching a class and a method.
 */
public final class MethodMatch implements Serializable {

    private static final long serialVersionUID = 1L;

    private String regexpClass;

    private String regexpMethod;

    @JsonIgnore
    private Pattern patternClass;

    @JsonIgnore
    private Pattern patternMethod;

    private MethodMatch() {
        super();
    }

    public String getRegexpClass() {
        return regexpClass;
    }

    /**
     * Compiles at once, so an invalid expression throws PatternSyntaxException here rather than at
     * match time; null clears both the string and the pattern.
     */
    public void setRegexpClass(String regexpClass) {
        this.regexpClass = regexpClass;
        if (regexpClass != null) {
            this.patternClass = Pattern.compile(regexpClass);
        } else {
            this.patternClass = null;
        }
    }

    public String getRegexpMethod() {
        return regexpMethod;
    }

    /**
     * Same rule as setRegexpClass: compile now, or clear the pattern on null.
     */
    public void setRegexpMethod(String regexpMethod) {
        this.regexpMethod = regexpMethod;
        if (regexpMethod != null) {
            this.patternMethod = Pattern.compile(regexpMethod);
        } else {
            this.patternMethod = null;
        }
    }

    public Pattern getPatternClass() {
        return patternClass;
    }

    public Pattern getPatternMethod() {
        return patternMethod;
    }

    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("regexpClass", regexpClass)
            .append("regexpMethod", regexpMethod);

        String result = builder.build();

        return result;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        protected MethodMatch instance = new MethodMatch();

        protected Builder() {
            super();
        }

        /**
         * Returns the single instance and drops it, so a second build() returns null and a later
         * with... call throws NullPointerException.
         */
        public MethodMatch build() {
            MethodMatch result = this.instance;

            this.instance = null;

            return result;
        }

        public Builder withRegexpClass(String regexpClass) {
            this.instance.setRegexpClass(regexpClass);

            return this;
        }

        public Builder withRegexpMethod(String regexpMethod) {
            this.instance.setRegexpMethod(regexpMethod);

            return this;
        }
    }
}
