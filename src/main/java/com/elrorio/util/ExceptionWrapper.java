package com.elrorio.util;

/**
 * An object that wraps an exception.
 */
public interface ExceptionWrapper {
    /**
     * Gets the wrapped exception.
     *
     * @return the wrapped exception, or <code>null</code>
     */
    public Exception getException();
}
