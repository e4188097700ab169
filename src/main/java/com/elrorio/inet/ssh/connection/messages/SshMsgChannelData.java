/*
 * Models the channel data message, type code 94, which carries a payload for one channel. The body
 * is the recipient channel as a uint32 followed by the payload as an SSH string. readFrom and
 * writeTo use this same order, with writeTo first letting Message write the type. The connection
 * dispatcher routes the message by recipient channel, and the channel dispatcher receives it as
 * data.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements SSH_MSG_CHANNEL_DATA message.
 * <p>
 */
public class SshMsgChannelData extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 94;


    /**
     * Creates the message from stream.
     * @param in        stream to read from
     * @return          initialized message
     * @throws IOException
     */
    public static SshMsgChannelData readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        // Field order must match writeTo: recipient channel first, then the payload.
        long recepientChannel = SshUint32.readLongFrom(in);
        byte[] data = SshString.readValue(in);
        return new SshMsgChannelData(recepientChannel, data);
    }

    private final long recipientChannel;
    /**
     * The array is stored as given, without a copy, and getData returns that same array. Any
     * change a caller makes to it therefore shows up in the message.
     */
    private final byte[] data;


    /**
     * Creates initialized message.
     * @param recepientChannel  channel number known by recipient
     * @param data              data to be sent to receiving side
     */
    public SshMsgChannelData(long recepientChannel, byte[] data) {
        super(TYPE);

        this.recipientChannel = recepientChannel;
        this.data = data;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshString.writeValue(data, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public byte[] getData() {
        return data;
    }


    public void accept(ConnectionMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);

        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgChannelData(this);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("SSH_MSG_CHANNEL_DATA");
        // Only the recipient channel appears in the text; the payload is left out of toString.
        buf.append(", recipient channel: " + recipientChannel);

        return buf.toString();
    }

}
