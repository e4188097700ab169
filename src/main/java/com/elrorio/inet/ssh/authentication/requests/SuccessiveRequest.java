/*
 * Runs the requests held by the parent complex request one after another, in list order; clone()
 * copies through the copy constructor.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationRequest;

public class SuccessiveRequest
	extends AbstractComplexRequest
{
	public SuccessiveRequest()
	{}
	
	public SuccessiveRequest( SuccessiveRequest that )
	{
		super( that );
	}
	
	public Object clone()
	{
		return new SuccessiveRequest( this );
	}
	
	protected void execute() throws Exception
	{
		int size = requests.size();
		for ( int i = 0; i < size; i++ )
		{
			// Pauses only between requests: three requests give two pauses, and a single request
			// gives none.
			if ( i > 0 )
			{
				pause();
			}
			AuthenticationRequest request = ( AuthenticationRequest ) requests.get( i );
			executeRequest( request );
		}
	}
}
