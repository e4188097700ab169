/*
 * Routes incoming forwarded-tcpip channel opens to the RemotePort registered for the port number
 * carried in the request, and keeps that registry. Ports are added through getPortFor and dropped
 * through removePort; handle reads the port from the request data, looks it up, and lets that
 * RemotePort produce the reply.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PortHandler
	implements ChannelRequestHandler
{
	public static final String CHANNEL_TYPE = "forwarded-tcpip";

	private final List ports = Collections.synchronizedList( new ArrayList() );

	public Message handle( SshMsgChannelOpen request, Connection connection )
		{
		// Any failure, whether unreadable data or an unregistered port, is answered with an
		// administratively prohibited open failure whose description and language are empty.
		try
			{
			int portNo = getPortNo( request );
			RemotePort forwarder = findRemotePort( portNo );
			return forwarder.handle( request );
			}
		catch ( Exception e )
			{
			return new SshMsgChannelOpenFailure( request.getSenderChannel(), 
				SshMsgChannelOpenFailure.SSH_OPEN_ADMINISTRATIVELY_PROHIBITED, "", "" );
			}
		}
	
	private int getPortNo( SshMsgChannelOpen request ) 
		throws IOException
		{
		ByteArrayInputStream in = new ByteArrayInputStream( request.getData() );
		// Skips the leading string field of the request's data; the uint32 that follows it is the
		// port.
		SshString.readValue( in );
		return SshUint32.readIntFrom( in );
		}

	private RemotePort findRemotePort( int port ) 
		throws ConnectionException
		{
		// Iterating a synchronized list needs a lock on the list itself, since the wrapper only
		// guards single calls.
		synchronized ( ports )
			{
			for ( Iterator i = ports.iterator(); i.hasNext(); )
				{
				RemotePort forwarder = ( RemotePort ) i.next();
				// Matching is by port number alone, so the address plays no part in the lookup.
				if ( port == forwarder.getPort() )
					return forwarder;
				}
			}
		throw new ConnectionException( "unexpected port: " + port );
		}
	
	/**
	 * One caller at a time, so the lookup and the registration are one step and a port number is
	 * registered once.
	 */
	public synchronized RemotePort getPortFor( InetAddress address, int port, Connection connection )
		throws IOException, ConnectionException
		{
		RemotePort result;
		try
			{
			result = findRemotePort( port );
			}
		catch ( ConnectionException e )
			{
			// port not registered yet
			result = null;
			}
		// For example, two calls for port 8080 with different addresses both return the RemotePort
		// created by the first call.
		if ( result == null )
			{
			result = new RemotePort( address, port, connection );
			addPort( result );
			}
		return result;
		}
	
	private void addPort( RemotePort port )
		{
		Assert.notNull( port );
		ports.add( port );
		}
	
	public void removePort( RemotePort port )
		{
		Assert.notNull( port );
		ports.remove( port );
		}
	}
