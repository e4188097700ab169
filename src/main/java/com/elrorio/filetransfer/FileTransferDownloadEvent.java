package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * Sent to {@link FileTransferListener#download} by a FileTransfer.
 */
public class FileTransferDownloadEvent extends EventObject {

    private String filename;
    private String path;
    private long size;
    private long time;

    /**
     * @param source the object the event comes from
     * @param filename the downloaded file
     * @param path the remote directory it came from
     * @param size its size in bytes
     * @param time the transfer time in milliseconds
     */
    public FileTransferDownloadEvent(Object source, String filename, String path, long size, long time) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.size = size;
        this.time = time;
    }

    /**
     * @return the downloaded file
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @return the remote directory it came from
     */
    public String getPath() {
        return path;
    }

    /**
     * @return its size in bytes
     */
    public long getSize() {
        return size;
    }

    /**
     * @return the transfer time in milliseconds
     */
    public long getTime() {
        return time;
    }
}
