package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * Sent to {@link FileTransferListener#renameFile} by a FileTransfer.
 */
public class FileTransferRenameFileEvent extends EventObject {

    private String oldName;
    private String newName;
    private String path;

    /**
     * @param source the object the event comes from
     * @param oldName the old name
     * @param newName the new name
     * @param path the remote directory that holds both names
     */
    public FileTransferRenameFileEvent(Object source, String oldName, String newName, String path) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.path = path;
    }

    /**
     * @return the old name
     */
    public String getOldName() {
        return oldName;
    }

    /**
     * @return the new name
     */
    public String getNewName() {
        return newName;
    }

    /**
     * @return the remote directory that holds both names
     */
    public String getPath() {
        return path;
    }
}
