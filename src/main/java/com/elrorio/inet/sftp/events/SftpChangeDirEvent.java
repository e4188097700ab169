/*
 * Event carrying a remote working directory to listeners; accept calls only
 * SftpListener.changeDir, and passing a null listener makes accept do nothing.
 */
package com.elrorio.inet.sftp.events;

public class SftpChangeDirEvent extends SftpEvent
{
    private String directory;

    /**
     * directory is the new remote working directory, an absolute path.
     */
    public SftpChangeDirEvent(Object source, String directory)
    {
        super(source);
        this.directory = directory;
    }

    public String getDirectory()
    {
        return directory;
    }

    public void accept(SftpListener listener)
    {
        if (listener != null)
        {
            listener.changeDir(this);
        }
    }
}
