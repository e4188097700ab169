package com.elrorio.inet.sftp.events;

public class SftpProgressEvent extends SftpEvent
{
    /**
     * Values for mode, the same as FtpProgressEvent's.
     */
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;

    private String filename;
    private String path;
    private int mode;
    private long bytes;
    private long readBytes;
    private long totalBytes;

    /**
     * bytes is the count moved so far, readBytes the count of the last block, totalBytes the
     * size of the source file. path is the remote directory of the file, ending with "/".
     */
    public SftpProgressEvent(Object source, String filename, String path, int mode, long bytes, long readBytes, long totalBytes)
    {
        super(source);
        this.filename = filename;
        this.path = path;
        this.mode = mode;
        this.bytes = bytes;
        this.readBytes = readBytes;
        this.totalBytes = totalBytes;
    }

    public String getFilename()
    {
        return filename;
    }

    public String getAbsolutePath()
    {
        return path;
    }

    public int getMode()
    {
        return mode;
    }

    public long getBytes()
    {
        return bytes;
    }

    /**
     * @return number of bytes moved by the last block
     */
    public long getReadBytes()
    {
        return readBytes;
    }

    public long getTotalBytes()
    {
        return totalBytes;
    }

    public void accept(SftpListener listener)
    {
        if (listener != null)
        {
            listener.progress(this);
        }
    }
}
