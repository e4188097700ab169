/*
 * Checked exception that keeps its own cause field. The message goes to the superclass, and
 * getCause returns the stored cause.
 */
package com.elrorio.util.regex;

public class CreationException extends Exception {

    private final Throwable cause;

    public CreationException() {
        this(null, null);
    }

    public CreationException(String message) {
        this(message, null);
    }

    public CreationException(Throwable cause) {
        this(cause.getMessage(), cause);
    }

    public CreationException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
