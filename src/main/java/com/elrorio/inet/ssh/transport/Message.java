package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.types.SshByte;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SSH message: the payload of one binary packet, which starts with the message type byte.
 * Each subclass has a static <code>readFrom(InputStream)</code> that reads the payload after the
 * type byte, and a <code>writeTo</code> that calls this one first and then writes its fields.
 */
public abstract class Message {

    private final int type;


    /**
     * Creates the message.
     * @param type      message number (RFC 4250, section 4.1)
     */
    protected Message(int type) {
        this.type = type;
    }

    /**
     * Gets the message number.
     */
    public int getType() {
        return type;
    }

    /**
     * Writes the message type byte. Subclasses write their fields after it.
     * @param out       stream to write to
     * @throws IOException
     */
    public void writeTo(OutputStream out) throws IOException {
        SshByte.writeIntTo(type, out);
    }

}
