package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.InputStream;

/**
 * Ends a key exchange: the keys agreed on are used from the next packet in the sender's direction.
 */
public class SshMsgNewKeys extends Message {

    public static final int TYPE = 21;


    /**
     * Creates the message from stream; it has no fields.
     * @param in        stream to read from
     * @return          created message
     */
    public static SshMsgNewKeys readFrom(InputStream in) {
        Assert.notNull(in);
        return new SshMsgNewKeys();
    }


    public SshMsgNewKeys() {
        super(TYPE);
    }

    public String toString() {
        return "SSH_MSG_NEWKEYS";
    }

}
