/*
 * Reads DER-style type bytes, lengths and integers from a byte stream, so the key format classes
 * can walk a decrypted key body field by field.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader
{

	private final DataInputStream in;

	public DataReader( InputStream in )
	{
		Assert.notNull( in );
		this.in = new DataInputStream( in );
	}

	public int readByte() throws IOException
	{
		return in.readByte() & 0xff;
	}

	public BigInteger readBigInteger() throws IOException
	{
		// A garbled length, as after decrypting with a wrong passphrase, can come out negative or
		// huge; both cases are turned into an IOException below.
		int len = readLength();
		try
		{
			byte[] data = new byte[ len ];
			in.readFully( data );
			return new BigInteger( data );
		}
		catch( NegativeArraySizeException e )
		{
			throw new IOException( "file corrupted or bad passphrase" );
		}
		catch( OutOfMemoryError e )
		{
			throw new IOException( "file corrupted or bad passphrase" );
		}
	}

	/**
	 * A first byte below 0x80 is the length itself; otherwise its low seven bits count the
	 * big-endian bytes that follow, so 0x82 0x01 0x00 gives 256.
	 */
	public int readLength() throws IOException
	{
		int res = readByte();
		if( (res & 0x80) != 0 )
		{
			int length = 0;
			for( int bytes = res % 0x80; bytes > 0; --bytes )
			{
				length <<= 8;
				length |= readByte();
			}

			res = length;
		}

		return res;
	}

}
