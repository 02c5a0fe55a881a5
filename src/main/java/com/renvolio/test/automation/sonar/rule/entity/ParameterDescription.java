/*
 * Describes a method parameter by its type name, parameter name and the annotation names on it,
 * and is built through its Builder because the constructor is private. The annotations sit in an
 * owned list that grows only through addAnnotation or withAnnotations and is exposed read-only.
 */
package com.renvolio.test.automation.sonar.rule.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public final class ParameterDescription implements Serializable {

    private static final long serialVersionUID = 2L;

    private String type;

    private String name;

    private final List<String> annotations;

    private ParameterDescription() {
        super();

        this.annotations = new ArrayList<>();
    }

    public String getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public List<String> getAnnotations() {
        return Collections.unmodifiableList(annotations);
    }

    /**
     * Prints type and name only; annotations are left out.
     */
    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append(type)
            .append(name);

        String result = builder.build();

        return result;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Appends without checking, so the same annotation can be listed twice.
     */
    public void addAnnotation(String annotation) {
        annotations.add(annotation);
    }

    public static class Builder {

        protected ParameterDescription instance = new ParameterDescription();

        protected Builder() {
            super();
        }

        /**
         * build() releases the instance and nulls the field, so the builder cannot be reused: a
         * second build() returns null.
         */
        public ParameterDescription build() {
            ParameterDescription result = this.instance;

            this.instance = null;

            return result;
        }

        public Builder withType(String type) {
            this.instance.type = type;

            return this;
        }

        public Builder withName(String name) {
            this.instance.name = name;

            return this;
        }

        /**
         * Clears the list before copying the given names, so a later call replaces an earlier one;
         * null leaves no annotations.
         */
        public Builder withAnnotations(List<String> annotations) {
            this.instance.annotations.clear();

            if (annotations != null) {
                this.instance.annotations.addAll(annotations);
            }

            return this;
        }
    }
}
