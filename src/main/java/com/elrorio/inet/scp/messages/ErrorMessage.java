/*
 * Holds the peer's error text, rejected if null at construction and never changed afterwards,
 * since no setter exists.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.Assert;

public final class ErrorMessage implements Message
{

    private String message;

    public ErrorMessage(String message)
    {
        Assert.notNull(message);
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

}
