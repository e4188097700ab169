/*
 * Models the confirmation a peer sends back for an open request, type code 91. It carries the
 * opener's channel number as the recipient, the confirmer's own number as the sender, the window
 * and packet sizes the confirmer offers, and raw trailing data. TcpChannel.openChannel and
 * X11Client.open take the sender channel, window and packet size from this message into
 * Parameters. Like the open request, it goes to a dedicated dispatcher handler and is not routed
 * by channel number.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpenConfirmation extends Message implements ConnectionDispatchable {

    public static final int TYPE = 91;


    public static SshMsgChannelOpenConfirmation readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        // The recipient channel is the number the opener sent. The sender channel is the
        // confirming side's own number, which the channel classes keep as the peer's channel.
        long recipientChannel = SshUint32.readLongFrom(in);
        long senderChannel = SshUint32.readLongFrom(in);
        long initialWindowSize = SshUint32.readLongFrom(in);
        long maxPacketSize = SshUint32.readLongFrom(in);

        // Whatever bytes remain after the four uint32 fields become the data, to match writeTo,
        // which writes the data raw with no length.
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);

        return new SshMsgChannelOpenConfirmation(recipientChannel, senderChannel, initialWindowSize, maxPacketSize, data);
    }


    private final long recipientChannel;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    /**
     * Trailing type-specific data, stored as given. The channel classes shown do not read it.
     */
    private final byte[] data;


    public SshMsgChannelOpenConfirmation(long recipientChannel, long senderChannel, long initialWindowSize, long maxPacketSize, byte[] data) {
        super(TYPE);

        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    /**
     * Field order is recipient channel, sender channel, window size, then packet size, each a
     * uint32, followed by the type-specific data.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(senderChannel, out);
        SshUint32.writeLongTo(initialWindowSize, out);
        SshUint32.writeLongTo(maxPacketSize, out);
        out.write(data);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    public byte[] getData() {
        return data;
    }


    public void accept(ConnectionMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        // Goes to a dedicated confirmation handler, which lets the connection match it to a
        // pending open request.
        dispatcher.onSshMsgChannelOpenConfirmation(this);
    }


    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("SSH_MSG_CHANNEL_OPEN_CONFIRMATION");
        buf.append(", recipient channel: " + recipientChannel);
        buf.append(", sender channnel: " + senderChannel);
        buf.append(", initial window size: " + initialWindowSize);
        buf.append(", maximum packet size: " + maxPacketSize);

        return buf.toString();
    }

}
