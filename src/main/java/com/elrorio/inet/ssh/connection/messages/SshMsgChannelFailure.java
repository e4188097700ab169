/*
 * Models the channel failure message, type code 100, whose body is only the recipient channel as a
 * uint32. readFrom parses that field. writeTo hands off to writoTo, which writes the Message
 * header and then the field. The two accept methods route the message by recipient channel and
 * then to onSshMsgChannelFailure.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelFailure extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 100;


    public static SshMsgChannelFailure readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        long recipientChannel = SshUint32.readLongFrom(in);
        return new SshMsgChannelFailure(recipientChannel);
    }

    private final long recipientChannel;

    public SshMsgChannelFailure(long recipientChannel) {
        super(TYPE);

        this.recipientChannel = recipientChannel;
    }


    /**
     * Does the actual serialisation: the header through Message.writeTo, then the recipient
     * channel as a uint32.
     */
    public void writoTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
    }

    public void writeTo(OutputStream out) throws IOException {
        // Delegates to writoTo, so calling either name produces the same bytes.
        writoTo(out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }


    public void accept(ConnectionMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgChannelFailure(this);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("SSH_MSG_CHANNEL_FAILURE");
        buf.append(", recipient channel: " + recipientChannel);

        return buf.toString();
    }

}
