/*
 * Handles a fatal error message from the peer the same way as a plain error: its text becomes an
 * IOException.
 */
package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;

public final class FatalErrorMessageHandler extends MessageHandler
{

    public Class getMessageClass()
    {
        return FatalErrorMessage.class;
    }

    public void handleMessage(Message message, ClientSession session) throws IOException
    {
        assertSupported(message);
        // No status reply is sent, and the exception carries the peer's text unchanged to the
        // caller.
        throw new IOException(((FatalErrorMessage) message).getMessage());
    }

}
