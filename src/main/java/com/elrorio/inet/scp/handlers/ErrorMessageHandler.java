/*
 * Handles an error message from the peer by failing with its text instead of replying.
 */
package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.ErrorMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;

public final class ErrorMessageHandler extends MessageHandler
{

    public Class getMessageClass()
    {
        return ErrorMessage.class;
    }

    public void handleMessage(Message message, ClientSession session) throws IOException
    {
        assertSupported(message);
        // Throwing before any sendMessage means no OK goes back, and the peer's text becomes the
        // exception message.
        throw new IOException(((ErrorMessage) message).getMessage());
    }

}
