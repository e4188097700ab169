package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * Sent to {@link FileTransferListener#responseReceived} by a FileTransfer.
 */
public class FileTransferResponseEvent extends EventObject {

    private String response;

    /**
     * @param source the object the event comes from
     * @param response the reply received from the server
     */
    public FileTransferResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    /**
     * @return the reply received from the server
     */
    public String getResponse() {
        return response;
    }
}
