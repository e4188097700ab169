/*
 * Carries an SSH_MSG_CHANNEL_WINDOW_ADJUST, which holds the recipient channel and the count of
 * bytes to add to that channel's window. Both are SSH uint32 values held in longs, so the full
 * unsigned range from 0 to 4294967295 fits without a sign. writeTo emits the channel first and
 * then the count, the same order in which readFrom takes them. accept sends the message with its
 * channel number to the connection dispatcher, or straight to the window-adjust handler of a
 * channel dispatcher.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Update window size for a particular channel.
 */
public class SshMsgChannelWindowAdjust extends Message implements ConnectionDispatchable, ChannelDispatchable {

    /** Message type */
    public static final int TYPE = 93;

    private final long recipientChannel;
    private final long bytesToAdd;

    public static SshMsgChannelWindowAdjust readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        final long recipientChannel = SshUint32.readLongFrom(in);
        // Example: granting channel 0 another 32768 bytes reads as four bytes for 0 and then four
        // bytes for 32768, eight bytes in all after the base part.
        final long bytesToAdd = SshUint32.readLongFrom(in);
        return new SshMsgChannelWindowAdjust(recipientChannel, bytesToAdd);
    }

    public SshMsgChannelWindowAdjust(long recipientChannel, long bytesToAdd) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(bytesToAdd, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getBytesToAdd() {
        return bytesToAdd;
    }

    @Override
    public void accept(ConnectionMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    @Override
    public void accept(ChannelMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgChannelWindowAdjust(this);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_MSG_CHANNEL_WINDOW_ADJUST");
        buf.append(", recipient channel: " + recipientChannel);
        buf.append(", bytes to add: " + bytesToAdd);
        return buf.toString();
    }
}
