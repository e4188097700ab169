/*
 * IOException subtype for transport failures; the wrapping constructor puts the wrapped
 * exception's class and message into the text and keeps it as cause.
 */
package com.elrorio.inet.ssh.transport;

import java.io.IOException;

public class TransportException extends IOException {

    public TransportException() {
    }

    public TransportException(final String message) {
        super(message);
    }

    public TransportException(final Exception reason) {
        this("cause: " + reason.getClass().getName() + ": " + reason.getMessage());
        initCause(reason);
    }

}
