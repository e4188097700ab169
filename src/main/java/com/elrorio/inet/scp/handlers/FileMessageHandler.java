/*
 * Receives one file into the session's current directory: it checks the name, acknowledges,
 * streams the announced number of bytes to disk, exchanges status with the peer, then applies and
 * clears any pending time stored by the time handler.
 */
package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileMessageHandler extends MessageHandler
{

    public Class getMessageClass()
    {
        return FileMessage.class;
    }

    public void handleMessage(Message message, ClientSession session) throws IOException
    {
        assertSupported(message);

        FileMessage fileMessage = (FileMessage) message;
        checkName(fileMessage.getName());
        session.sendMessage(STATUS_OK);
        session.setFilename(fileMessage.getName());
        File file = new File(session.getCurrentDir(), fileMessage.getName());
        OutputStream out = new FileOutputStream(file);
        try
        {
            session.download(out, fileMessage.getLength());
            session.assertStatusOk(session.receiveMessage());
            session.sendMessage(STATUS_OK);
        }
        finally
        {
            IOTools.close(out);
        }
        // The time is set only after the stream is closed, so no later write moves the
        // modification time again. It is then cleared so the next entry does not reuse it.
        if (session.getFileTime() != null)
        {
            file.setLastModified(session.getFileTime().getModificationTime());
            session.setFileTime(null);
        }
    }

    /**
     * Rejects empty names, '.', '..' and any name with '/' or the platform separator, so the file
     * lands directly in the current directory; "a/b" fails.
     */
    private static void checkName(String name) throws IOException
    {
        if (name.length() == 0 || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0)
        {
            throw new IOException("bad file name");
        }
    }

}
