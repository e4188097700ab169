package com.elrorio.inet.ftp;

/**
 * Fired when a remote file is deleted. path is the remote directory that held it.
 */
public class FtpDeleteFileEvent extends FtpEvent
{
    private String file;
    private String path;

    public FtpDeleteFileEvent(Object source, String file, String path)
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

    /**
     * A null listener is ignored.
     */
    public void accept(FtpListener listener)
    {
        if (listener != null)
        {
            listener.deleteFile(this);
        }
    }
}
