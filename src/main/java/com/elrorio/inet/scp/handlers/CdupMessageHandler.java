package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.CdupMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.TimeMessage;

import java.io.File;
import java.io.IOException;

public final class CdupMessageHandler extends MessageHandler
{

    public Class getMessageClass()
    {
        return CdupMessage.class;
    }

    public void handleMessage(Message message, ClientSession session) throws IOException
    {
        assertSupported(message);
        // Only a directory entered in this session can be left, so the current directory stays
        // inside the target.
        if (!session.isInDir())
        {
            throw new IOException("no dir to leave");
        }

        File currentDir = session.getCurrentDir();
        // The directory is complete, so the time it came with is set now.
        TimeMessage dirTime = session.popDirTime();
        if (dirTime != null)
        {
            currentDir.setLastModified(dirTime.getModificationTime());
        }
        // Moves the session one level up, so the next file or directory message resolves against
        // the parent.
        session.setCurrentDir(currentDir.getParentFile());
        session.sendMessage(STATUS_OK);
    }

}
