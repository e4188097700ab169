/*
 * Models the extended data message, type code 95, which carries a payload tagged with a numeric
 * data type code. The body is the recipient channel, then the type code, both as uint32, then the
 * payload as an SSH string. readFrom and writeTo keep this exact order. Dispatch works as for
 * plain data: the message is routed by recipient channel, then delivered to
 * onSshMsgChannelExtendedData.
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
 * Implements SSH_MSG_CHANNEL_EXTENDED_DATA message.
 * <p>
 */
public class SshMsgChannelExtendedData extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 95;

    /**
     * The standard error code, and the only code named here. Any other code read from the stream
     * is kept and passed on as a plain number, with no check.
     */
    public static final int SSH_EXTENDED_DATA_STDERR = 1;



    /**
     * Creates the message from stream.
     * @param in    stream to read from
     * @return      initialized message
     * @throws IOException
     */
    public static SshMsgChannelExtendedData readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        long recepientChannel = SshUint32.readLongFrom(in);
        // The type code comes before the payload, matching the order in writeTo.
        long dataTypeCode = SshUint32.readLongFrom(in);
        byte[] data = SshString.readValue(in);
        return new SshMsgChannelExtendedData(recepientChannel, dataTypeCode, data);
    }


    private final long recipientChannel;
    private final long dataTypeCode;
    /**
     * The array is stored and returned as given, without a copy.
     */
    private final byte[] data;


    /**
     * Creates initialized message.
     * @param recepientChannel  channel number known by recipient
     * @param dataTypeCode      data type
     * @param data              data to be sent to receiving side
     */
    public SshMsgChannelExtendedData(long recepientChannel, long dataTypeCode, byte[] data) {
        super(TYPE);

        this.recipientChannel = recepientChannel;
        this.dataTypeCode = dataTypeCode;
        this.data = data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(dataTypeCode, out);
        SshString.writeValue(data, out);
    }


    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getDataTypeCode() {
        return dataTypeCode;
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
        dispatcher.onSshMsgChannelExtendedData(this);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("SSH_MSG_CHANNEL_EXTENDED_DATA");
        buf.append(", recipient channel: " + recipientChannel);
        // The type code is shown but the payload is not, so a stderr message and another kind can
        // be told apart in the text.
        buf.append(", data type code: " + dataTypeCode);

        return buf.toString();
    }

}
