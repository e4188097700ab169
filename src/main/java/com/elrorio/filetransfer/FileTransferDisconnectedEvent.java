package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * Sent to {@link FileTransferListener#disconnected} by a FileTransfer.
 */
public class FileTransferDisconnectedEvent extends EventObject {

    private String hostname;

    /**
     * @param source the object the event comes from
     * @param hostname the host disconnected from
     */
    public FileTransferDisconnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    /**
     * @return the host disconnected from
     */
    public String getHostname() {
        return hostname;
    }
}
