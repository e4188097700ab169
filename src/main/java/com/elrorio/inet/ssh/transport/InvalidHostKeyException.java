/*
 * Subtype of TransportException built from a message only, for rejected host keys.
 */
package com.elrorio.inet.ssh.transport;

public class InvalidHostKeyException extends TransportException {
    public InvalidHostKeyException(String message) {
        super(message);
    }
}
