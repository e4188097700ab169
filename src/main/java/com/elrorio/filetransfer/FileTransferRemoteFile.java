package com.elrorio.filetransfer;

import java.util.Date;

/**
 * One entry of a remote directory listing, in the same form for every
 * protocol a {@link FileTransfer} speaks.
 */
public class FileTransferRemoteFile {

    private String filename;
    private boolean directory;
    private boolean link;
    private long filesize;
    private String linkTarget;
    private Date fileDate;

    /**
     * @return the name of the file
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @param filename the name of the file
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * @return true if the entry is a directory
     */
    public boolean isDirectory() {
        return directory;
    }

    /**
     * @param directory true if the entry is a directory
     */
    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    /**
     * @return true if the entry is a symbolic link
     */
    public boolean isLink() {
        return link;
    }

    /**
     * @param link true if the entry is a symbolic link
     */
    public void setLink(boolean link) {
        this.link = link;
    }

    /**
     * @return the size in bytes
     */
    public long getFilesize() {
        return filesize;
    }

    /**
     * @param filesize the size in bytes
     */
    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    /**
     * @return the target of a link, or null
     */
    public String getLinkTarget() {
        return linkTarget;
    }

    /**
     * @param linkTarget the target of a link
     */
    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    /**
     * @return the modification date, or null when the server gave none
     */
    public Date getFileDate() {
        return fileDate;
    }

    /**
     * @param fileDate the modification date
     */
    public void setFileDate(Date fileDate) {
        this.fileDate = fileDate;
    }
}
