package com.elrorio.inet.sftp.events;

public class SftpDownloadEvent extends SftpEvent
{
    private String filename;
    private String path;
    private long filesize;
    private long time;

    /**
     * filename is the remote file's name and path the remote directory that holds it, ending with
     * "/". filesize is the number of bytes read from the server, time the milliseconds the
     * transfer took.
     */
    public SftpDownloadEvent(Object source, String filename, String path, long filesize, long time)
    {
        super(source);
        this.filename = filename;
        this.path = path;
        this.filesize = filesize;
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

    public long getFilesize()
    {
        return filesize;
    }

    public long getTime()
    {
        return time;
    }

    public void accept(SftpListener listener)
    {
        if (listener != null)
        {
            listener.download(this);
        }
    }
}
