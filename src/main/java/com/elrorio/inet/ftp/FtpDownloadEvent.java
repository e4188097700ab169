package com.elrorio.inet.ftp;

/**
 * Fired when a file is downloaded. size is in bytes and time in milliseconds; path is the remote
 * directory the file was read from.
 */
public class FtpDownloadEvent extends FtpEvent
{
    private String filename;
    private String path;
    private long size;
    private long time;

    public FtpDownloadEvent(Object source, String filename, String path, long size, long time)
    {
        super(source);
        this.filename = filename;
        this.path = path;
        this.size = size;
        this.time = time;
    }

    public String getFilename()
    {
        return filename;
    }

    public String getPath()
    {
        return path;
    }

    public long getSize()
    {
        return size;
    }

    public long getTime()
    {
        return time;
    }

    /**
     * A null listener is ignored.
     */
    public void accept(FtpListener listener)
    {
        if (listener != null)
        {
            listener.download(this);
        }
    }
}
