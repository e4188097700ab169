package com.elrorio.inet.ftp;

/**
 * Fired when a remote directory is deleted. path is the remote directory that held it.
 */
public class FtpDeleteDirEvent extends FtpEvent
{
    private String directory;
    private String path;

    public FtpDeleteDirEvent(Object source, String directory, String path)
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

    /**
     * A null listener is ignored.
     */
    public void accept(FtpListener listener)
    {
        if (listener != null)
        {
            listener.deleteDir(this);
        }
    }
}
