/*
 * Describes an upload by file name, remote path, size and time, and dispatches itself to
 * FtpListener.upload through accept when the listener is not null.
 */
package com.elrorio.inet.ftp;

public class FtpUploadEvent extends FtpEvent
{
    private String filename;
    private String path;
    private long size;
    private long time;

    public FtpUploadEvent(Object source, String filename, String path, long size, long time)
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

    public long getSize()
    {
        return size;
    }

    public long getTime()
    {
        return time;
    }

    public String getPath()
    {
        return path;
    }

    public void accept(FtpListener listener)
    {
        if (listener != null)
        {
            listener.upload(this);
        }
    }

    /**
     * The message labels size as bytes and time as milliseconds, so the constructor's time
     * argument should be given in ms.
     */
    public String toString()
    {
        return "Uploaded file " + filename + ", " + size + " bytes in " + time + " ms." + " to remote directory path " + path;
    }
}
