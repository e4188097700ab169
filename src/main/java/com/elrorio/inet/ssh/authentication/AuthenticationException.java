/*
 * IOException for authentication failures that can wrap a cause, which getCause reports from this
 * class's own field.
 */
package com.elrorio.inet.ssh.authentication;

import com.elrorio.util.Assert;

import java.io.IOException;

public class AuthenticationException extends IOException
{
    private Throwable cause;

    public AuthenticationException() {}

    public AuthenticationException(String s)
    {
        super(s);
    }

    /**
     * A null cause is rejected; the detail message stays unset.
     */
    public AuthenticationException(Throwable cause)
    {
        Assert.notNull(cause);
        this.cause = cause;
    }

    public Throwable getCause()
    {
        return cause;
    }
}
