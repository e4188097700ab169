package com.elrorio.inet.sftp.events;

public class SftpDeleteFileEvent extends SftpEvent
{
    private String file;
    private String path;

    /**
     * file is the name of the remote file; path is the remote directory that held it, ending with
     * "/".
     */
    public SftpDeleteFileEvent(Object source, String file, String path)
    {
        super(source);
        this.file = file;
        this.path = path;
    }

    public String getFile()
    {
        return file;
    }

    public String getPath()
    {
        return path;
    }

    public void accept(SftpListener listener)
    {
        if (listener != null)
        {
            listener.deleteFile(this);
        }
    }
}
