package com.renvolio.test.automation.sonar.exception;

/**
 * Wraps an error in a value embedded in a rule, such as an {@code exceptions} parameter that is
 * not valid JSON.
 */
public class EmbeddingException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    public EmbeddingException(final Throwable cause) {
        super(cause);
    }
}
