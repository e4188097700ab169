/*
 * Accepts an OK status from the peer; after the type check there is nothing left to do, and no
 * reply is sent.
 */
package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;

import java.io.IOException;

public final class OkMessageHandler extends MessageHandler
{

    public Class getMessageClass()
    {
        return OkMessage.class;
    }

    public void handleMessage(Message message, ClientSession session) throws IOException
    {
        assertSupported(message);
    }

}
