package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * Reads DSA key pairs from VanDyke records. The public blob holds "ssh-dss", then p, q, g and y as
 * mpints.
 */
public final class DSAFormat
    extends VanDykeFormat
{

    private static final String ALGORITHM     = "DSA";
    private static final String SSH_ALGORITHM = "ssh-dss";


    protected String getAlgorithm()
    {
        return ALGORITHM;
    }


    protected KeyPairSpec restoreKeyPair( Record record )
        throws IOException
    {
        DSAPublicKeySpec pubSpec = restorePublicKeySpec( record.getPublicKeyData() );
        // The private spec takes p, q and g from the public spec, so the public blob must be
        // parsed first.
        DSAPrivateKeySpec privSpec = restorePrivateKeySpec( record.getPrivateKeyData(), pubSpec );
        return new KeyPairSpec( ALGORITHM, pubSpec, privSpec );
    }


    private DSAPublicKeySpec restorePublicKeySpec( byte[] data )
        throws IOException
    {
        DataReader reader = new DataReader( new ByteArrayInputStream( data ) );

        String algorithm = reader.readString();
        // The name is compared ignoring case, so "SSH-DSS" also passes. Any other name fails the
        // assertion.
        Assert.isTrue( SSH_ALGORITHM.equalsIgnoreCase( algorithm ), "wrong key pair algorithm" );

        BigInteger p = reader.readMpint();
        BigInteger q = reader.readMpint();
        BigInteger g = reader.readMpint();
        BigInteger y = reader.readMpint();

        return new DSAPublicKeySpec( y, p, q, g );
    }


    private DSAPrivateKeySpec restorePrivateKeySpec( byte[] data, DSAPublicKeySpec pubSpec )
        throws IOException
    {
        DataReader reader = new DataReader( new ByteArrayInputStream( data ) );

        String algorithm = reader.readString();
        Assert.isTrue( SSH_ALGORITHM.equalsIgnoreCase( algorithm ), "wrong key pair algorithm" );

        // skip the three leading values; the parameters are taken from the public key
        reader.readMpint();
        reader.readMpint();
        reader.readMpint();
        // x is the fourth mpint. Reading the three before it is what moves the stream to it.
        BigInteger x = reader.readMpint();

        return new DSAPrivateKeySpec( x, pubSpec.getP(), pubSpec.getQ(), pubSpec.getG() );
    }

}
