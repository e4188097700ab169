package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The answer to a message of an unknown type: names the packet by its sequence number.
 */
public class SshMsgUnimplemented extends Message {

    public static final int TYPE = 3;


    /**
     * Creates the message from stream.
     * @param in        stream to read from
     * @return          created message
     * @throws IOException
     */
    public static SshMsgUnimplemented readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return new SshMsgUnimplemented(SshUint32.readLongFrom(in));
    }


    private final long sequenceNumber;


    /**
     * Creates the message.
     * @param sequenceNumber    sequence number of the rejected packet
     */
    public SshMsgUnimplemented(long sequenceNumber) {
        super(TYPE);
        this.sequenceNumber = sequenceNumber;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(sequenceNumber, out);
    }

    public String toString() {
        return "SSH_MSG_UNIMPLEMENTED, packet sequence number: " + sequenceNumber;
    }

}
