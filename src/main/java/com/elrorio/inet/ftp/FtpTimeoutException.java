package com.elrorio.inet.ftp;

/**
 * Used to indicate that a timeout has occurred.
 */
public class FtpTimeoutException extends FtpException
{
    /**
     * Extends FtpException, so code catching FtpException also catches timeouts unless it tests
     * for this type first.
     */
    public FtpTimeoutException(String msg)
    {
        super(msg);
    }

    public FtpTimeoutException(String msg, Exception e)
    {
        super(msg, e);
    }
}
