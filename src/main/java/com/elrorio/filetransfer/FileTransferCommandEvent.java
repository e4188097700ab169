package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * Sent to {@link FileTransferListener#commandSent} by a FileTransfer.
 */
public class FileTransferCommandEvent extends EventObject {

    private String command;

    /**
     * @param source the object the event comes from
     * @param command the command sent to the server
     */
    public FileTransferCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    /**
     * @return the command sent to the server
     */
    public String getCommand() {
        return command;
    }
}
