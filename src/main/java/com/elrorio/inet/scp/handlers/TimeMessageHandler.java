/*
 * Stores a received time as the session's pending time, replacing any earlier one, and
 * acknowledges it; the next file or directory handler picks it up and clears it.
 */
package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.TimeMessage;

import java.io.IOException;

public final class TimeMessageHandler extends MessageHandler
{

    public Class getMessageClass()
    {
        return TimeMessage.class;
    }

    public void handleMessage(Message message, ClientSession session) throws IOException
    {
        assertSupported(message);
        session.setFileTime((TimeMessage) message);
        session.sendMessage(STATUS_OK);
    }

}
