/*
 * Models the channel close message, type code 97, whose only field is the recipient channel as a
 * uint32. readFrom parses the body that follows the type code. writeTo has the Message superclass
 * write the type first and then appends the field. The two accept methods let a connection-level
 * dispatcher route the message by recipient channel and a channel-level dispatcher handle it as a
 * close.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelClose extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 97;


    public static SshMsgChannelClose readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        // Read as a long so that the full unsigned 32-bit range fits without turning negative.
        long recipientChannel = SshUint32.readLongFrom(in);
        return new SshMsgChannelClose(recipientChannel);
    }


    private final long recipientChannel;


    public SshMsgChannelClose(long recipientChannel) {
        super(TYPE);

        this.recipientChannel = recipientChannel;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }


    public void accept(ConnectionMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        // The recipient channel is passed separately so the connection dispatcher can pick the
        // target channel without knowing the message type.
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgChannelClose(this);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("SSH_MSG_CHANNEL_CLOSE");
        buf.append(", recipient channel: " + recipientChannel);

        return buf.toString();
    }

}
