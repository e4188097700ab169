/*
 * Models the channel end-of-file message, type code 96, whose body is only the recipient channel
 * as a uint32. readFrom reads that field and writeTo writes it after the type code that Message
 * writes. The connection dispatcher routes the message by recipient channel, and the channel
 * dispatcher handles it through onSshMsgChannelEof.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelEof extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 96;


    /**
     * Creates the message from stream.
     * @param in        stream to read from
     * @return          initialized message
     * @throws IOException
     */
    public static SshMsgChannelEof readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // Read as a long so that unsigned values above the int range keep their value.
        long recipientChannel = SshUint32.readLongFrom(in);

        return new SshMsgChannelEof(recipientChannel);
    }

    private final long recipientChannel;


    /**
     * Creates initialized message.
     * @param recipientChannel  channel number known by recipient
     */
    public SshMsgChannelEof(long recipientChannel) {
        super(TYPE);

        this.recipientChannel = recipientChannel;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Written back as a uint32, so only the low 32-bit range of the stored long is meaningful
        // on the wire.
        SshUint32.writeLongTo(recipientChannel, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }


    public void accept(ConnectionMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        // Routed by channel number, the same way as close, data and failure messages.
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgChannelEof(this);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("SSH_MSG_CHANNEL_EOF");
        buf.append(", recipient channel: " + recipientChannel);

        return buf.toString();
    }

}
