package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the armoured text in this order: start line, "name: value" header lines, base64 body,
 * stop line. Subclasses decode the algorithm-specific key blobs.
 */
public abstract class VanDykeFormat
    implements KeyPairFormat
{

    private static final String START_LINE = "---- BEGIN VAN DYKE SSH2 PRIVATE KEY ----";
    private static final String STOP_LINE  = "---- END VAN DYKE SSH2 PRIVATE KEY ----";

    private static final String KEY_SEPARATOR = ":";

    private static final String ENCODING = "US-ASCII";


    public KeyPair restoreKeyPair( byte[] data, String passphrase )
        throws FormatException
    {
        Assert.notNull( data );
        Assert.notNull( passphrase );

        Record record = restoreRecord( data );

        try
        {
            // Only unencrypted records are restored. Here the passphrase is checked for null and
            // otherwise unused.
            if( record.isEncrypted() )
            {
                throw new FormatException( "cannot restore ecrypted keys" );
            }

            // IOException and GeneralSecurityException both become FormatException, and only the
            // message is kept.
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


    protected abstract KeyPairSpec restoreKeyPair( Record record ) throws IOException;

    protected abstract String getAlgorithm();


    private Record restoreRecord( byte[] data )
    {
        Assert.notNull( data );

        try
        {
            String[] recordLines = restoreRecordData( new String( data, ENCODING ) );

            Map comments = new HashMap();
            int i = restoreComments( recordLines, comments );

            StringBuffer buf = new StringBuffer();
            for(; i < recordLines.length; i++ )
            {
                buf.append( recordLines[ i ] );
            }

            // Body lines are joined with no separator before decoding.
            byte[] recordData = base64Coder.decode( buf.toString().toCharArray() );

            DataReader reader = new DataReader( new ByteArrayInputStream( recordData ) );

            // The leading int is read only to advance. Blob order: int, public key string,
            // encryption name, private key string, MAC.
            reader.readInt();

            byte[] publicKeyData = reader.readStringAsByteArray();

            String encryprionAlgorithm = reader.readString();

            byte[] privateKeyData = reader.readStringAsByteArray();
            byte[] mac = reader.readStringAsByteArray();

            return new Record( getAlgorithm(), encryprionAlgorithm, comments, publicKeyData, privateKeyData, mac );
        }
        catch( Exception e )
        {
            // Any exception here becomes IllegalArgumentException rather than FormatException,
            // because restoreRecord is called outside the try in restoreKeyPair.
            throw new IllegalArgumentException( "bad format", e );
        }
    }


    private String[] restoreRecordData( String data )
        throws IOException
    {
        BufferedReader reader = new BufferedReader( new StringReader( data ) );

        String startLine = reader.readLine();
        // Only the prefix is checked, so extra text after the start marker is accepted.
        Assert.isTrue( startLine.startsWith( START_LINE ), "bad format" );

        List lines = new ArrayList();
        String line = reader.readLine();
        while( line != null )
        {
            lines.add( line );
            line = reader.readLine();
        }

        // The very last line must be the stop line. An extra blank line after it fails this check.
        String stopLine = (String)lines.remove( lines.size() - 1 );
        Assert.isTrue( stopLine.startsWith( STOP_LINE ), "bad format" );

        return (String[])lines.toArray( new String[ lines.size() ] );
    }


    // reads leading "name: value" header lines and returns the index of the first body line
    private int restoreComments( String[] data, Map comments )
    {
        int i = 0;
        int index = data[ i ].indexOf( KEY_SEPARATOR );
        while( i < data.length && index >= 0 )
        {
            String name = data[ i ].substring( 0, index ).trim();
            // A line ending in the separator yields an empty value. A repeated name replaces the
            // earlier value.
            String value = index < data[ i ].length() - 1 ? data[ i ].substring( index + 1 ).trim() : "";
            comments.put( name, value );

            index = data[ ++i ].indexOf( KEY_SEPARATOR );
        }

        return i;
    }


    private final Base64 base64Coder = new Base64();


    /**
     * Equality is by concrete class alone, so any two DSAFormat instances are equal.
     */
    public boolean equals( Object obj )
    {
        if( this == obj )
        {
            return true;
        }

        if( obj == null )
        {
            return false;
        }

        return getClass().equals( obj.getClass() );
    }


    public int hashCode()
    {
        return getClass().hashCode();
    }

}
