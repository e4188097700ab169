package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * Sent to {@link FileTransferListener#deleteDir} by a FileTransfer.
 */
public class FileTransferDeleteDirEvent extends EventObject {

    private String directory;
    private String path;

    /**
     * @param source the object the event comes from
     * @param directory the deleted remote directory
     * @param path the remote directory that held it
     */
    public FileTransferDeleteDirEvent(Object source, String directory, String path) {
        super(source);
        this.directory = directory;
        this.path = path;
    }

    /**
     * @return the deleted remote directory
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * @return the remote directory that held it
     */
    public String getPath() {
        return path;
    }
}
