package com.elrorio.inet.ftp;

import java.io.IOException;

/**
 * Base class of the exceptions thrown by the FTP client.
 */
public class FtpException extends IOException
{
    /**
     * Nested exception, or null.
     */
    protected Exception exception;

    /**
     * @param message exception's message
     */
    public FtpException(String message)
    {
        super(message);
    }

    /**
     * @param message   exception's message
     * @param exception nested exception
     */
    public FtpException(String message, Exception exception)
    {
        super(message);
        initCause(exception);
        this.exception = exception;
    }

    /**
     * @param exception nested exception; its message becomes this exception's message
     */
    public FtpException(Exception exception)
    {
        this(exception.getMessage(), exception);
    }

    /**
     * @return nested exception or null
     */
    public Exception getException()
    {
        return exception;
    }
}
