/*
 * Client side of an SSH connection layer that opens session channels, direct TCP channels and
 * remote port forwards over a transport. Remote forwards go through one PortHandler, which is
 * registered for incoming forwarded-tcpip channel opens and keeps one RemotePort per port number.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.connection.channels.TcpChannel;
import com.elrorio.inet.ssh.transport.ProtocolVersion;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;

public class ConnectionClient
	extends Connection
{
	protected final PortHandler handler = new PortHandler();

	public ConnectionClient( Transport transport,
							 ConnectionConfiguration config )
	{
		super( transport, config );
		// The dispatcher and the forwarded-tcpip handler are set before start(), so both are in
		// place once the connection runs.
		dispatcher = new Dispatcher();
		addChannelHandler( PortHandler.CHANNEL_TYPE, handler );
		start();
	}

	public SessionClient openSession( long windowSize, int packetSize )
		throws IOException, ConnectionException
	{
		return SessionClient.create( windowSize, packetSize, this );
	}

	public RemotePort openRemotePort( InetAddress address, int port )
		throws IOException, ConnectionException
	{
		Assert.notNull( address );
		// Rejects zero and negative ports; asking twice for the same port returns the RemotePort
		// made by the first call.
		Assert.greater( port, 0L, "bad port value: " + port );
		return handler.getPortFor( address, port, this );
	}

	public Channel openRemoteConnection( int windowSize, int packetSize, ConnectionParameters connectionParams, ConnectionParameters originatorParams )
		throws IOException, ConnectionException
	{
		Assert.notNull( connectionParams );
		return TcpChannel.createDirect( windowSize, packetSize, connectionParams, originatorParams, this );
	}

	public Channel openRemoteConnection( int windowSize, int packetSize, ConnectionParameters connectionParams )
		throws IOException, ConnectionException
	{
		// The originator is this machine's address with port 0; looking up the local host can
		// itself fail with an IOException.
		String host = InetAddress.getLocalHost().getHostAddress();
		ConnectionParameters originatorParams = new ConnectionParameters( host, 0 );
		return openRemoteConnection( windowSize, packetSize, connectionParams, originatorParams );
	}

    public ProtocolVersion getServerVersion()
    {
        return transport.getServerVersion();
    }
}
