/*
 * Carries an SSH_MSG_CHANNEL_REQUEST, which holds a recipient channel number, an ASCII request
 * type, a want-reply flag and an opaque data section that the channel itself interprets. readFrom
 * decodes the fields in the same order that writeTo encodes them after the base part, and it takes
 * every byte left in the stream as data. accept(ConnectionMessageDispatcher) hands the message on
 * together with its channel number, while accept(ChannelMessageDispatcher) calls the request
 * handler directly, so delivery is connection level first and then channel level.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Channel request message. Interpreting of the data is on channel level.
 */
public class SshMsgChannelRequest extends Message implements ConnectionDispatchable, ChannelDispatchable {

    /** Message type */
    public static final int TYPE = 98;

    private final long recipientChannel;
    private final String requestType;
    private final boolean wantReply;
    private final byte[] data;

    public static SshMsgChannelRequest readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        final long recipientChannel = SshUint32.readLongFrom(in);
        final String requestType = new String(SshString.readValue(in), "US-ASCII");
        final boolean wantReply = SshBoolean.readBooleanFrom(in);
        // The data section has no length prefix, so its size is whatever available() reports. The
        // stream must therefore hold only this message's remaining payload and report all of it
        // through available().
        final byte[] data = new byte[in.available()];
        IOTools.read(data, in);
        return new SshMsgChannelRequest(recipientChannel, requestType, wantReply, data);
    }

    public SshMsgChannelRequest(long recipientChannel, String requestType, boolean wantReply, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.requestType = requestType;
        this.wantReply = wantReply;
        this.data = data;
    }

    /**
     * Builds a request with an empty data section, so writeTo emits nothing after the want-reply
     * flag.
     */
    public SshMsgChannelRequest(long recipientChannel, String requestType, boolean wantReply) {
        this(recipientChannel, requestType, wantReply, new byte[0]);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshString.writeValue(requestType.getBytes("US-ASCII"), out);
        SshBoolean.writeBooleanTo(wantReply, out);
        // The data is written raw, without a length, which mirrors readFrom: it reads the data
        // back as the rest of the stream.
        out.write(data);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public String getRequestType() {
        return requestType;
    }

    public boolean wantReply() {
        return wantReply;
    }

    /**
     * Returns the stored array itself, so changing it changes what writeTo sends.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public void accept(ConnectionMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    @Override
    public void accept(ChannelMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgChannelRequest(this);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_MSG_CHANNEL_REQUEST");
        buf.append(", recipient channel: " + recipientChannel);
        buf.append(", request type: " + requestType);
        buf.append(", want reply: " + wantReply);
        return buf.toString();
    }
}
