package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.ChannelRequest;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.TcpChannel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

/**
 * A port the server listens on for this client ("tcpip-forward"). Each connection the server
 * accepts on it comes as a "forwarded-tcpip" channel, which <code>accept</code> gives out.
 */
public class RemotePort
{
    public static final String REQUEST_NAME = "tcpip-forward";

    private final int port;
    private final Connection connection;
    /**
     * Channels opened by the server and not yet accepted.
     */
    private final List channels = new LinkedList();

    /**
     * Asks the server to listen on the address and port.
     *
     * @throws ConnectionException if the server refuses
     */
    public RemotePort( InetAddress address, int port, Connection connection )
        throws IOException, ConnectionException
    {
        Assert.notNull( address );
        Assert.notNull( connection );
        this.port = port;
        this.connection = connection;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshString.writeValue( address.getHostAddress().getBytes( "US-ASCII" ), out );
        SshUint32.writeIntTo( port, out );
        Message reply = connection.sendGlobalRequest( new SshMsgGlobalRequest( REQUEST_NAME, true, out.toByteArray() ) );
        if ( !( reply instanceof SshMsgRequestSuccess ) )
        {
            throw new ConnectionException( "port forwarding refused: " + address.getHostAddress() + ":" + port );
        }
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Takes a "forwarded-tcpip" channel of this port and confirms it.
     */
    public Message handle( SshMsgChannelOpen request )
        throws IOException
    {
        TcpChannel channel = TcpChannel.createForwarded( ChannelRequest.DEFAULT_WINDOW_SIZE,
            ChannelRequest.DEFAULT_PACKET_SIZE, request, connection );
        synchronized ( channels )
        {
            channels.add( channel );
            channels.notifyAll();
        }
        Channel.Parameters params = channel.getParameters();
        return new SshMsgChannelOpenConfirmation( params.getRemoteId(), params.getLocalId(),
            params.getLocalWindowSize(), params.getLocalPacketSize(), new byte[0] );
    }

    /**
     * Waits for the next connection to this port.
     *
     * @throws ConnectionException if the connection closes first
     */
    public Channel accept()
        throws IOException, ConnectionException
    {
        synchronized ( channels )
        {
            while ( channels.isEmpty() )
            {
                if ( connection.isClosed() )
                {
                    throw new ConnectionException( "connection closed" );
                }
                // the closing connection does not notify here, so it is checked every 100 ms
                Connection.waitOn( channels, 100 );
            }
            return ( Channel ) channels.remove( 0 );
        }
    }
}
