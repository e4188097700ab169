/*
 * Reads a PEM-armoured OpenSSH private key for the algorithm that a subclass names. restoreKeyPair
 * checks the BEGIN and END lines, then collects the Proc-Type and DEK-Info headers and the Base64
 * body into a Record. When DEK-Info names a cipher, it decrypts the body with a key derived from
 * the passphrase. It then passes the plain body to the subclass restoreKeyPair, which builds the
 * specs. Only DES-EDE3-CBC is registered in this instance's cipher factory.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

public abstract class OpenSSHFormat implements KeyPairFormat
{

	private static final String START_LINE_PREFIX = "-----BEGIN ";
	private static final String STOP_LINE_PREFIX = "-----END ";
	private static final String LINE_SUFFIX = " PRIVATE KEY-----";

	private static final String KEY_SEPARATOR = ":";

	private static final String PROC_TYPE_FIELD = "Proc-Type:";
	private static final String DEK_INFO_FIELD = "DEK-Info:";

	private static final String DATA_SEPARATOR = ",";

	private static final String ENCODING = "US-ASCII";

	private final Base64 base64Coder = new Base64();
	private final CipherFactory cipherFactory = new CipherFactory();

	protected OpenSSHFormat()
	{
		// With NoPadding the decrypted body keeps its trailing pad bytes, and the subclass parsers
		// stop after their last field and leave them unread. The 24 is the key length in bytes
		// that is passed to KeyFactory.createKey.
		cipherFactory.add( "DES-EDE3-CBC", "DESede/CBC/NoPadding", 24 );
	}

	public KeyPair restoreKeyPair( byte[] data, String passphrase ) throws FormatException
	{
		Assert.notNull( data );
		Assert.notNull( passphrase );

		Record record = restoreRecord( data );

		try
		{
			// The passphrase is used only when DEK-Info named a cipher; plain keys ignore it.
			if( record.isEncrypted() )
			{
				KeyFactory keyFactory = new KeyFactory( passphrase, record.getIv() );
				record = record.decrypt( cipherFactory, keyFactory );
			}

			return restoreKeyPair( record ).toKeyPair();
		}
		catch( IOException e )
		{
			throw new FormatException( e.getMessage() );
		}
		catch( GeneralSecurityException e )
		{
			throw new FormatException( e.getMessage() );
		}
	}

	protected abstract String getAlgorithm();

	protected abstract KeyPairSpec restoreKeyPair( Record record ) throws IOException;

	private Record restoreRecord( byte[] data )
	{
		try
		{
			String[] recordLines = restoreRecordData( new String( data, ENCODING ) );

			String[] procTypeParts = StringTools.split( getFieldValue( PROC_TYPE_FIELD, recordLines ), DATA_SEPARATOR,
					false );
			// For "Proc-Type: 4,ENCRYPTED" the type becomes "4"; a header that splits into fewer
			// than two parts gives an empty string.
			String procType = procTypeParts.length >= 2 ? procTypeParts[ 0 ] : "";

			String[] dekInfoParts = StringTools.split( getFieldValue( DEK_INFO_FIELD, recordLines ), DATA_SEPARATOR,
					false );
			// For "DEK-Info: DES-EDE3-CBC,0123456789ABCDEF" this yields the cipher name and an
			// 8-byte IV; without two parts the record is marked "none" with an empty IV.
			String encryprionAlgorithm = dekInfoParts.length >= 2 ? dekInfoParts[ 0 ] : Record.NO_ENCRYPTION;
			byte[] iv = dekInfoParts.length >= 2 ? createIv( dekInfoParts[ 1 ].trim() ) : new byte[ 0 ];

			byte[] keyData = restoreKeyPairData( recordLines );

			return new Record( getAlgorithm(), procType, encryprionAlgorithm, iv, keyData );
		}
		catch( Exception e )
		{
			throw new IllegalArgumentException( "bad format", e );
		}
	}

	private String[] restoreRecordData( String data ) throws IOException
	{
		BufferedReader reader = new BufferedReader( new StringReader( data ) );

		String startLine = reader.readLine();
		// Empty input makes startLine null, and the resulting exception is reported by
		// restoreRecord as bad format.
		Assert.isTrue( startLine.startsWith( START_LINE_PREFIX + getAlgorithm() + LINE_SUFFIX ), "bad format" );

		List lines = new ArrayList();

		String line = reader.readLine();
		while( line != null )
		{
			lines.add( line );
			line = reader.readLine();
		}

		// The END line must be the last line read; a trailing blank line would fail this check.
		String stopLine = (String)lines.remove( lines.size() - 1 );
		Assert.isTrue( stopLine.startsWith( STOP_LINE_PREFIX + getAlgorithm() + LINE_SUFFIX ), "bad format" );

		return (String[])lines.toArray( new String[ lines.size() ] );
	}

	private String getFieldValue( String name, String[] data )
	{
		for( int i = 0; i < data.length; i++ )
		{
			if( data[ i ].startsWith( name ) )
				return data[ i ].substring( name.length() ).trim();
		}

		return "";
	}

	private byte[] createIv( String hex )
	{
		byte[] iv = new byte[ hex.length() / 2 ];

		// Two hex digits make one byte, so "0A1B" gives {0x0A, 0x1B}; an odd-length string runs
		// past its end and is reported as bad format.
		for( int i = 0; i < hex.length(); i += 2 )
			iv[ i / 2 ] = (byte)Integer.parseInt( hex.substring( i, i + 2 ), 16 );

		return iv;
	}

	private byte[] restoreKeyPairData( String[] data )
	{
		StringBuffer buf = new StringBuffer();

		int i = 0;
		// Header lines are recognised by containing ':'. The first line without one, usually the
		// blank separator, starts the Base64 body, which is joined without line breaks.
		for( ; i < data.length; i++ )
		{
			if( data[ i ].indexOf( KEY_SEPARATOR ) < 0 )
				break;
		}

		for( ; i < data.length; i++ )
			buf.append( data[ i ] );

		return base64Coder.decode( buf.toString().toCharArray() );
	}

	/**
	 * Instances carry no per-key state, so any two formats of the same concrete class are equal
	 * and hash alike.
	 */
	public boolean equals( Object obj )
	{
		if( this == obj )
			return true;
		else if( obj == null )
			return false;

		return getClass().equals( obj.getClass() );
	}

	public int hashCode()
	{
		return getClass().hashCode();
	}

}
