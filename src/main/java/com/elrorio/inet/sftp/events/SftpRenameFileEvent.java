package com.elrorio.inet.sftp.events;

public class SftpRenameFileEvent extends SftpEvent
{
    private String oldFile;
    private String newFile;
    private String path;

    /**
     * oldFile and newFile are the names as the caller gave them; path is the remote working
     * directory they are relative to, ending with "/".
     */
    public SftpRenameFileEvent(Object source, String oldFile, String newFile, String path)
    {
        super(source);
        this.oldFile = oldFile;
        this.newFile = newFile;
        this.path = path;
    }

    public String getOldFile()
    {
        return oldFile;
    }

    public String getNewFile()
    {
        return newFile;
    }

    public String getPath()
    {
        return path;
    }

    public void accept(SftpListener listener)
    {
        if (listener != null)
        {
            listener.renameFile(this);
        }
    }
}
