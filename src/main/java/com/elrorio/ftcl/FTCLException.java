package com.elrorio.ftcl;

/**
 * Thrown when an FTCL statement fails; the visitor's methods declare it.
 */
public class FTCLException extends Exception {

    public FTCLException(String message) {
        super(message);
    }

    public FTCLException(String message, Exception cause) {
        super(message, cause);
    }
}
