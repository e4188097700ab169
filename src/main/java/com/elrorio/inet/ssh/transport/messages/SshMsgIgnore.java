package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A message the receiver drops.
 */
public class SshMsgIgnore extends Message {

    public static final int TYPE = 2;


    /**
     * Creates the message from stream.
     * @param in        stream to read from
     * @return          created message
     * @throws IOException
     */
    public static SshMsgIgnore readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return new SshMsgIgnore(SshString.readValue(in));
    }


    private final byte[] data;


    /**
     * Creates the message.
     * @param data      arbitrary data
     */
    public SshMsgIgnore(byte[] data) {
        super(TYPE);
        Assert.notNull(data);
        this.data = data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(data, out);
    }

    public String toString() {
        return "SSH_MSG_IGNORE, length: " + data.length;
    }

}
