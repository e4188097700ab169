/*
 * Snapshot of transfer progress that accept delivers to FtpListener.progress, skipping a null
 * listener. It carries the file name and path, a direction mode and byte counts, all stored
 * exactly as passed.
 */
package com.elrorio.inet.ftp;

public class FtpProgressEvent extends FtpEvent
{
    /**
     * Values for mode; neither constructor checks mode against these values.
     */
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;
    private long bytes;
    private long totalBytes;
    private long readBytes;
    private String filename;
    private String path;
    private int mode;

    public FtpProgressEvent(Object source, String filename, String path, int mode, long bytes, long totalBytes)
    {
        super(source);
        this.filename = filename;
        this.path = path;
        this.mode = mode;
        this.bytes = bytes;
        // This shorter constructor takes no read count, so getReadBytes reports 0 for events built
        // with it.
        this.readBytes = 0;
        this.totalBytes = totalBytes;
    }

    public FtpProgressEvent(Object source, String filename, String path, int mode, long bytes, long readBytes, long totalBytes)
    {
        super(source);
        this.filename = filename;
        this.path = path;
        this.mode = mode;
        this.bytes = bytes;
        this.readBytes = readBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * @return number of bytes read by this transaction
     */
    public long getReadBytes()
    {
        return readBytes;
    }

    public int getMode()
    {
        return mode;
    }

    public String getFilename()
    {
        return filename;
    }

    /**
     * Returns the path exactly as given to the constructor; nothing here makes it absolute.
     */
    public String getAbsolutePath()
    {
        return path;
    }

    public long getBytes()
    {
        return bytes;
    }

    public long getTotalBytes()
    {
        return totalBytes;
    }

    public void accept(FtpListener listener)
    {
        if (listener != null)
        {
            listener.progress(this);
        }
    }
}
