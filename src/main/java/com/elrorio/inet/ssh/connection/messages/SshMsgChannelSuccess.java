/*
 * Carries an SSH_MSG_CHANNEL_SUCCESS, whose only field is the recipient channel number, sent as an
 * SSH uint32 after the base part. readFrom reads that one field and expects the stream to be
 * positioned just past what super.writeTo emits. accept routes the message by channel number on
 * the connection dispatcher, and to the success handler on the channel dispatcher.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Indicates that last channel request succeeded.
 */
public class SshMsgChannelSuccess extends Message implements ConnectionDispatchable, ChannelDispatchable {

    /** Message type */
    public static final int TYPE = 99;

    private final long recipientChannel;

    public static SshMsgChannelSuccess readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        final long recipientChannel = SshUint32.readLongFrom(in);
        return new SshMsgChannelSuccess(recipientChannel);
    }

    public SshMsgChannelSuccess(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
    }

    public void writoTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    @Override
    public void accept(ConnectionMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        // Passes the channel number alongside the message, unlike the channel-level accept below,
        // which passes only the message.
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    @Override
    public void accept(ChannelMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgChannelSuccess(this);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_MSG_CHANNEL_SUCCESS");
        buf.append(", recipient channel: " + recipientChannel);
        return buf.toString();
    }
}
