/*
 * Wraps an SSH channel that carries a TCP stream and keeps the two endpoints it was opened for:
 * the connected host and port, and the originator host and port. There are two routes to the one
 * constructor. createDirect sends a "direct-tcpip" open request through openChannel and waits for
 * the peer's confirmation. createForwarded builds the channel from an open request the peer has
 * already sent. Both routes encode the endpoints the same way, connected endpoint first, and the
 * constructor registers the finished channel with the connection.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * TCP channel implementation.
 * <p>
 */
public class TcpChannel extends Channel {

    /**
     * Host and port the channel's stream is connected to; these are the first pair in the open
     * request's type-specific data.
     */
    private final ConnectionParameters connectionParams;
    /**
     * Host and port the stream came from; these are the second pair in the open request's
     * type-specific data.
     */
    private final ConnectionParameters originatorParams;

    public static TcpChannel createDirect(long windowSize, long packetSize, ConnectionParameters connectionParams, ConnectionParameters originatorParams, Connection connection) throws IOException, ConnectionException {
        Assert.notNull(connectionParams);
        Assert.notNull(originatorParams);
        Assert.notNull(connection);

        // The channel object is built only after openChannel has a confirmation back. If the
        // request throws, nothing is constructed and nothing is registered.
        Parameters params = openChannel("direct-tcpip", windowSize, packetSize, connectionParams, originatorParams, connection);
        return new TcpChannel(params, connectionParams, originatorParams, connection);
    }

    public static TcpChannel createForwarded(long windowSize, long packetSize, SshMsgChannelOpen request, Connection connection) throws IOException {
        Assert.notNull(request);
        Assert.notNull(connection);

        // The local number comes from the connection. The peer's number, window and packet size
        // come from its own request, so the resulting Parameters mix values from both sides.
        long no = connection.getNextChannelId();
        Parameters params = new Parameters("forwarded-tcpip", no, windowSize, packetSize, request.getSenderChannel(), request.getInitialWindowSize(), request.getMaxPacketSize());

        // Parses the request data in the same order getOpenChannelData writes it: connected host
        // and port, then originator host and port.
        ByteArrayInputStream in = new ByteArrayInputStream(request.getData());
        ConnectionParameters connectionParams = new ConnectionParameters(new String(SshString.readValue(in), "US-ASCII"), SshUint32.readIntFrom(in));
        ConnectionParameters originatorParams = new ConnectionParameters(new String(SshString.readValue(in), "US-ASCII"), SshUint32.readIntFrom(in));

        return new TcpChannel(params, connectionParams, originatorParams, connection);
    }

    protected static Parameters openChannel(String type, long windowSize, long packetSize, ConnectionParameters connectionParams, ConnectionParameters originatorParams, Connection connection) throws IOException, ConnectionException {
        // The local number is taken before the request is sent and goes out as the sender channel.
        // The response's sender channel is the peer's number for this same channel.
        long no = connection.getNextChannelId();
        byte[] data = getOpenChannelData(connectionParams, originatorParams);

        SshMsgChannelOpen request = new SshMsgChannelOpen(type, no, windowSize, packetSize, data);
        SshMsgChannelOpenConfirmation response = connection.requestChannel(request);

        return new Parameters(type, no, windowSize, packetSize, response.getSenderChannel(), response.getInitialWindowSize(), response.getMaxPacketSize());
    }

    /**
     * Each host is written as an SSH string of its US-ASCII bytes and each port as a uint32. The
     * order must stay as it is, because createForwarded reads the four fields back in exactly this
     * order.
     */
    protected static byte[] getOpenChannelData(ConnectionParameters connectionParams, ConnectionParameters originatorParams) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        SshString.writeValue(connectionParams.getHost().getBytes("US-ASCII"), out);
        SshUint32.writeIntTo(connectionParams.getPort(), out);

        SshString.writeValue(originatorParams.getHost().getBytes("US-ASCII"), out);
        SshUint32.writeIntTo(originatorParams.getPort(), out);

        return out.toByteArray();
    }


    /**
     * Takes already negotiated Parameters and sends nothing itself. The endpoint fields are
     * assigned before the channel is handed to the connection.
     */
    protected TcpChannel(Parameters parameters, ConnectionParameters connectionParams, ConnectionParameters originatorParams, Connection connection) {
        super(parameters, connection);

        this.connectionParams = connectionParams;
        this.originatorParams = originatorParams;
        // Registers this channel with the connection, as X11Client does, so that its messages
        // reach it.
        this.connection.addChannel(this);
    }

    public String getConnectionHost() {
        return connectionParams.getHost();
    }

    public int getConnectionPort() {
        return connectionParams.getPort();
    }

    public String getOriginatorHost() {
        return originatorParams.getHost();
    }

    public int getOriginatorPort() {
        return originatorParams.getPort();
    }

}
