package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads big-endian SSH wire values: 4-byte ints, length-prefixed byte strings and mpints.
 */
public class DataReader
{

    private static final String ENCODING = "US-ASCII";

    private final DataInputStream in;


    public DataReader( InputStream in )
    {
        Assert.notNull( in );
        this.in = new DataInputStream( in );
    }

    public int readInt()
        throws IOException
    {
        return in.readInt();
    }

    public byte[] readStringAsByteArray()
        throws IOException
    {
        try
        {
            // The length comes from the data itself. A negative length, or one too large to
            // allocate (as after a wrong passphrase), becomes an IOException. Too few remaining
            // bytes makes readFully throw EOFException.
            int length = readInt();
            byte[] data = new byte[ length ];

            in.readFully( data );

            return data;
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

    public String readString()
        throws IOException
    {
        return new String( readStringAsByteArray(), ENCODING );
    }


    public BigInteger readMpint()
        throws IOException
    {
        byte[] data = readStringAsByteArray();
        // Example: the bytes 0x80 0x01 would give a negative BigInteger. With a zero byte
        // prepended they read as 0x00 0x80 0x01, which is 32769.
        return new BigInteger( convertToPositive( data ) );
    }


    // prepends a zero byte when the sign bit is set so the value is read as positive
    private byte[] convertToPositive( byte[] data )
    {
        if( data[ 0 ] >= 0 )
        {
            return data;
        }

        byte[] tmp = new byte[ data.length + 1 ];
        System.arraycopy( data, 0, tmp, 1, data.length );

        return tmp;
    }

}
