package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * Sent to {@link FileTransferListener#deleteFile} by a FileTransfer.
 */
public class FileTransferDeleteFileEvent extends EventObject {

    private String file;
    private String path;

    /**
     * @param source the object the event comes from
     * @param file the deleted remote file
     * @param path the remote directory that held it
     */
    public FileTransferDeleteFileEvent(Object source, String file, String path) {
        super(source);
        this.file = file;
        this.path = path;
    }

    /**
     * @return the deleted remote file
     */
    public String getFile() {
        return file;
    }

    /**
     * @return the remote directory that held it
     */
    public String getPath() {
        return path;
    }
}
