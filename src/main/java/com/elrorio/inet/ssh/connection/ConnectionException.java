/*
 * IOException raised by the connection layer, optionally carrying the exception that caused it.
 */
package com.elrorio.inet.ssh.connection;

import java.io.IOException;

public class ConnectionException
	extends IOException
{
	private Exception reason;
	
	public ConnectionException()
	{
		super();
	}
	
	public ConnectionException( String message )
	{
		super( message );
	}
	
	public ConnectionException( Exception reason )
	{
		// The cause must not be null, because its message is read before it is stored.
		this( reason.getMessage() );
		this.reason = reason;
	}
	
	public Exception getReason()
	{
		return reason;
	}
}
