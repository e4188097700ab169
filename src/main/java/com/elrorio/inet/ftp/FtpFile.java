package com.elrorio.inet.ftp;

/**
 * One entry of a remote directory listing, as a <code>FtpFileParser</code> reads it.
 * Date and time are kept as the parser wrote them; the parser's getDateTime joins them.
 */
public class FtpFile
{
    private String filename;
    private long filesize = 0;
    private String owner = null;
    private String group = null;
    private String permission = null;
    private String date = null;
    private String time = null;
    private boolean directory = false;
    private boolean link = false;
    private String linkTarget = null;
    private String rawLine;
    private FtpFileParser parser;

    /**
     * @param filename file name
     * @param rawLine  listing line the entry was read from
     * @param parser   parser that read it
     */
    public FtpFile(String filename, String rawLine, FtpFileParser parser)
    {
        this.filename = filename;
        this.rawLine = rawLine;
        this.parser = parser;
    }

    /**
     * @param links number of hard links; the parsers do not read it and pass 0
     */
    public FtpFile(String name, long size, String owner, String group, String permissions, String date, String time,
                   boolean directory, boolean link, String linkTarget, int links, String rawLine)
    {
        this.filename = name;
        this.filesize = size;
        this.owner = owner;
        this.group = group;
        this.permission = permissions;
        this.date = date;
        this.time = time;
        this.directory = directory;
        this.link = link;
        this.linkTarget = linkTarget;
        this.rawLine = rawLine;
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    /**
     * @return size in bytes
     */
    public long getFilesize()
    {
        return filesize;
    }

    /**
     * @param filesize size in bytes as decimal text
     */
    public void setFilesize(String filesize)
    {
        this.filesize = Long.parseLong(filesize.trim());
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    public void setPermission(String permission)
    {
        this.permission = permission;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public boolean isDirectory()
    {
        return directory;
    }

    public void setDirectory(boolean directory)
    {
        this.directory = directory;
    }

    public boolean isLink()
    {
        return link;
    }

    public String getLinkTarget()
    {
        return linkTarget;
    }

    public void setFtpFileParser(FtpFileParser parser)
    {
        this.parser = parser;
    }

    /**
     * @return the listing line the entry was read from
     */
    public String toString()
    {
        return rawLine;
    }
}
