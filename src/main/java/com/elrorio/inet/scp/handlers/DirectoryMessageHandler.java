package com.elrorio.inet.scp.handlers;

import com.elrorio.inet.scp.ClientSession;
import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.File;
import java.io.IOException;

public final class DirectoryMessageHandler extends MessageHandler
{

    public Class getMessageClass()
    {
        return DirectoryMessage.class;
    }

    public void handleMessage(Message message, ClientSession session) throws IOException
    {
        assertSupported(message);

        String name = ((DirectoryMessage) message).getName();
        checkName(name);
        File dir = new File(session.getCurrentDir(), name);
        // Fails when a plain file already has this name, or when the directory is absent and mkdir
        // cannot create it. An existing directory is reused.
        if (dir.isFile() || !(dir.exists() || dir.mkdir()))
        {
            throw new IOException("cannot create dir");
        }
        // A pending time belongs to this directory and is cleared so the next entry does not
        // inherit it. It is applied at the directory's end, after its children are written.
        session.pushDirTime(session.getFileTime());
        session.setFileTime(null);
        session.setCurrentDir(dir);
        session.sendMessage(STATUS_OK);
    }

    /**
     * Rejects empty, ".", ".." and names with a separator, so the entry is always a direct child
     * of the current directory.
     */
    private static void checkName(String name) throws IOException
    {
        if (name.length() == 0 || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0)
        {
            throw new IOException("bad dir name");
        }
    }

}
