package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * Sent to {@link FileTransferListener#createDir} by a FileTransfer.
 */
public class FileTransferCreateDirEvent extends EventObject {

    private String directory;
    private String path;

    /**
     * @param source the object the event comes from
     * @param directory the created remote directory
     * @param path the remote directory that holds it
     */
    public FileTransferCreateDirEvent(Object source, String directory, String path) {
        super(source);
        this.directory = directory;
        this.path = path;
    }

    /**
     * @return the created remote directory
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * @return the remote directory that holds it
     */
    public String getPath() {
        return path;
    }
}
