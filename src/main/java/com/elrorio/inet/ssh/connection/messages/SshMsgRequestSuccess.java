package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Indicates that the global request earlier has been successful.
 */
public class SshMsgRequestSuccess extends Message implements ConnectionDispatchable {

    /** Message type */
    public static final int TYPE = 81;

    private final byte[] data;

    /**
     * Unpack request success message from data stream.
     *
     * @param in       stream of bytes
     * @return message unpacked from bytes
     */
    public static SshMsgRequestSuccess readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // The whole body is request-specific data: every byte still available in the stream,
        // possibly none.
        final byte[] data = new byte[in.available()];
        IOTools.read(data, in);

        return new SshMsgRequestSuccess(data);
    }

    public SshMsgRequestSuccess(byte[] data) {
        super(TYPE);

        // The data may be empty but not null. writeTo writes it raw without a length prefix.
        Assert.notNull(data);
        this.data = data;
    }

    /**
     * Pack message into stream of bytes.
     *
     * @param out stream of bytes
     * @throws IOException if writing fails
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        out.write(data);
    }

    /**
     * Return data contained in message.
     *
     * @return binary data
     */
    public byte[] getData() {
        // Returns the stored array itself, so changes to it alter what writeTo sends.
        return data;
    }

    @Override
    public void accept(ConnectionMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgRequestSuccess(this);
    }

    @Override
    public String toString() {
        return "SSH_MSG_REQUEST_SUCCESS";
    }

}
