package com.elrorio.ftcl;

import com.elrorio.util.ExceptionWrapper;

/**
 * Checked exception that can carry an underlying exception for ExceptionWrapper's getException,
 * which returns null after the message-only constructor.
 */
public class CommandLineException extends Exception implements ExceptionWrapper {

    private Exception exception;

    public CommandLineException(String message) {
        super(message);
    }

    public CommandLineException(String message, Exception exception) {
        super(message);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
