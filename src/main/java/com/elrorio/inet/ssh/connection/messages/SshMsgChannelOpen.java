/*
 * Models the channel open request, type code 90, used both when this side opens a channel and when
 * the peer does. The body is the channel type as a US-ASCII SSH string, then the sender channel,
 * initial window size and maximum packet size as uint32 values, then raw type-specific data.
 * TcpChannel and X11Client build this message to open channels, and TcpChannel.createForwarded
 * reads the peer's endpoints from its data. Unlike the per-channel messages, it is dispatched to
 * the open handler and not by channel number.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpen extends Message implements ConnectionDispatchable {

    public static final int TYPE = 90;


    /**
     * Creates the message from stream.
     * @param in        stream to read from
     * @return          created message
     * @throws IOException
     */
    public static SshMsgChannelOpen readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        // The type string is decoded as US-ASCII, the same charset writeTo uses to encode it.
        String type = new String(SshString.readValue(in), "US-ASCII");
        long sender = SshUint32.readLongFrom(in);
        long initialWindowsSize = SshUint32.readLongFrom(in);
        long maxPacketSize = SshUint32.readLongFrom(in);

        // Every byte still available after the fixed fields becomes the type-specific data, so the
        // stream is expected to hold exactly this one message body. For example, 20 bytes left
        // yields a 20-byte data array.
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);

        return new SshMsgChannelOpen(type, sender, initialWindowsSize, maxPacketSize, data);
    }


    private final String channelType;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    /**
     * Raw type-specific data. For "direct-tcpip", "forwarded-tcpip" and "x11" it holds the host
     * and port pairs that the channel classes encode.
     */
    private final byte[] data;


    /**
     * Creates initialized message.
     * @param channelType       string cgannel type 
     * @param sender            channel number known by sender
     * @param initialWindowSize initial window size
     * @param maxPacketSize     maximum packet size
     * @param data              type-specific data
     */
    public SshMsgChannelOpen(String channelType, long sender, long initialWindowSize, long maxPacketSize, byte[] data) {
        super(TYPE);

        // Only the channel type is checked for null here; the data array is stored as given.
        Assert.notNull(channelType);
        this.channelType = channelType;
        this.senderChannel = sender;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }


    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The type is written as an SSH string, while the data is written raw with no length
        // prefix. That is why readFrom takes the rest of the stream as the data.
        SshString.writeValue(channelType.getBytes("US-ASCII"), out);
        SshUint32.writeLongTo(senderChannel, out);
        SshUint32.writeLongTo(initialWindowSize, out);
        SshUint32.writeLongTo(maxPacketSize, out);
        out.write(data);
    }


    public String getChannelType() {
        return channelType;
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
        // Goes to the open handler with no channel number, because the receiving side has not yet
        // assigned a local channel for this request.
        dispatcher.onSshMsgChannelOpen(this);
    }


    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("SSH_MSG_CHANNEL_OPEN");
        buf.append(", channel type: " + channelType);
        buf.append(", senderChannel channel: " + senderChannel);
        buf.append(", initial window size: " + initialWindowSize);
        buf.append(", maximum packet size: " + maxPacketSize);

        return buf.toString();
    }

}
