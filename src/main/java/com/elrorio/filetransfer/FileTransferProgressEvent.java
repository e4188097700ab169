package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * Sent to {@link FileTransferListener#progress} by a FileTransfer.
 */
public class FileTransferProgressEvent extends EventObject {

    private String filename;
    private String path;
    private int mode;
    private long bytes;
    private long readBytes;
    private long totalBytes;

    /**
     * @param source the object the event comes from
     * @param filename the file being transferred
     * @param path its path
     * @param mode the direction, as the protocol API gives it
     * @param bytes the bytes transferred so far
     * @param readBytes the bytes read by this transaction
     * @param totalBytes the total size in bytes
     */
    public FileTransferProgressEvent(Object source, String filename, String path, int mode, long bytes, long readBytes, long totalBytes) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.mode = mode;
        this.bytes = bytes;
        this.readBytes = readBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * @return the file being transferred
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @return its path
     */
    public String getPath() {
        return path;
    }

    /**
     * @return the direction, as the protocol API gives it
     */
    public int getMode() {
        return mode;
    }

    /**
     * @return the bytes transferred so far
     */
    public long getBytes() {
        return bytes;
    }

    /**
     * @return the bytes read by this transaction
     */
    public long getReadBytes() {
        return readBytes;
    }

    /**
     * @return the total size in bytes
     */
    public long getTotalBytes() {
        return totalBytes;
    }
}
