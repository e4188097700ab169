/*
 * Opens an "x11" SSH channel to the peer and registers it with the connection. The constructor
 * calls open before the Channel superclass is set up, so a rejected or failed request throws out
 * of the constructor and no channel is registered. On success, the negotiated Parameters go to
 * Channel and the channel is added to the connection.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class X11Client extends Channel {

    /**
     * Channel type string, sent in the open request and stored in the resulting Parameters.
     */
    public static final String CHANNEL_TYPE = "x11";

    /**
     * Opens an "x11" channel as TcpChannel.openChannel opens its own; the type-specific data is
     * the originator's string host and uint32 port.
     */
    protected static Parameters open(long no, long windowSize, long packetSize, ConnectionParameters params, Connection connection) throws IOException, ConnectionException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshString.writeValue(params.getHost().getBytes("US-ASCII"), out);
        SshUint32.writeIntTo(params.getPort(), out);

        SshMsgChannelOpen request = new SshMsgChannelOpen(CHANNEL_TYPE, no, windowSize, packetSize, out.toByteArray());
        SshMsgChannelOpenConfirmation response = connection.requestChannel(request);

        return new Parameters(CHANNEL_TYPE, no, windowSize, packetSize, response.getSenderChannel(), response.getInitialWindowSize(), response.getMaxPacketSize());
    }


    /**
     * Unlike TcpChannel, the caller supplies the local channel number no rather than taking it
     * from the connection.
     */
    public X11Client(long no, long windowSize, long packetSize, ConnectionParameters params, Connection connection) throws IOException, ConnectionException {
        super(open(no, windowSize, packetSize, params, connection), connection);
        this.connection.addChannel(this);
    }

}
