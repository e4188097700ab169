package com.elrorio.inet.ftp;

/**
 * Fired when the remote working directory changes. directory is the new working directory.
 */
public class FtpChangeDirEvent extends FtpEvent
{
    private String directory;

    public FtpChangeDirEvent(Object source, String directory)
    {
        super(source);
        this.directory = directory;
    }

    public String getDirectory()
    {
        return directory;
    }

    /**
     * A null listener is ignored.
     */
    public void accept(FtpListener listener)
    {
        if (listener != null)
        {
            listener.changeDir(this);
        }
    }
}
