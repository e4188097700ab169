/*
 * Reports key and signature format failures as a TransportException, either with a message or
 * wrapping the exception that caused it.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.transport.TransportException;

public class KeyFormatException extends TransportException {

    public KeyFormatException() {
    }

    public KeyFormatException(String message) {
        super(message);
    }

    public KeyFormatException(Exception reason) {
        super(reason);
    }
}
