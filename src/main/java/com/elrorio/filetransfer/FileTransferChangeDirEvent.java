package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * Sent to {@link FileTransferListener#changeDir} by a FileTransfer.
 */
public class FileTransferChangeDirEvent extends EventObject {

    private String directory;

    /**
     * @param source the object the event comes from
     * @param directory the new remote directory
     */
    public FileTransferChangeDirEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    /**
     * @return the new remote directory
     */
    public String getDirectory() {
        return directory;
    }
}
