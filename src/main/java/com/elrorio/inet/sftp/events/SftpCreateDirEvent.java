package com.elrorio.inet.sftp.events;

public class SftpCreateDirEvent extends SftpEvent
{
    private String directory;
    private String path;

    /**
     * directory is the name of the remote directory; path is the remote directory that holds it,
     * ending with "/".
     */
    public SftpCreateDirEvent(Object source, String directory, String path)
    {
        super(source);
        this.directory = directory;
        this.path = path;
    }

    public String getDirectory()
    {
        return directory;
    }

    public String getPath()
    {
        return path;
    }

    public void accept(SftpListener listener)
    {
        if (listener != null)
        {
            listener.createDir(this);
        }
    }
}
