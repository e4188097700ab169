package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * Sent to {@link FileTransferListener#connected} by a FileTransfer.
 */
public class FileTransferConnectedEvent extends EventObject {

    private String hostname;

    /**
     * @param source the object the event comes from
     * @param hostname the host connected to
     */
    public FileTransferConnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    /**
     * @return the host connected to
     */
    public String getHostname() {
        return hostname;
    }
}
