/*
 * Base for handlers that each accept one message class and act on it against a client session.
 */
package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.util.Assert;

import java.io.IOException;

public abstract class MessageHandler
{

    protected static final Message STATUS_OK = new OkMessage();

    public abstract Class getMessageClass();
    public abstract void handleMessage(Message message, ClientSession session) throws IOException;

    protected void assertSupported(Message message)
    {
        // Compares exact runtime classes, so an instance of a subclass of the handled message does
        // not pass.
        Assert.areEqual(message.getClass(), getMessageClass(), "bad message");
    }

}
