package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Reads RSA key pairs. The public blob stores the exponent before the modulus, while the private
 * blob starts with the modulus.
 */
public final class RSAFormat
    extends VanDykeFormat
{

    private static final String ALGORITHM     = "RSA";
    private static final String SSH_ALGORITHM = "ssh-rsa";


    protected String getAlgorithm()
    {
        return ALGORITHM;
    }


    protected KeyPairSpec restoreKeyPair( Record record )
        throws IOException
    {
        RSAPublicKeySpec pubSpec = restorePublicKeySpec( record.getPublicKeyData() );
        // The private spec does not depend on the public one. The modulus is read again from the
        // private blob.
        RSAPrivateKeySpec privSpec = restorePrivateKeySpec( record.getPrivateKeyData() );
        return new KeyPairSpec( ALGORITHM, pubSpec, privSpec );
    }


    private RSAPublicKeySpec restorePublicKeySpec( byte[] data )
        throws IOException
    {
        DataReader publicKeyReader = new DataReader( new ByteArrayInputStream( data ) );

        String algorithm = publicKeyReader.readString();
        Assert.isTrue( SSH_ALGORITHM.equalsIgnoreCase( algorithm ), "wrong key pair algorithm" );

        // The order in the blob is e, then n. RSAPublicKeySpec takes the modulus first, so the
        // arguments are swapped below.
        BigInteger publicExponent = publicKeyReader.readMpint();
        BigInteger modulus = publicKeyReader.readMpint();

        return new RSAPublicKeySpec( modulus, publicExponent );
    }


    private RSAPrivateKeySpec restorePrivateKeySpec( byte[] data )
        throws IOException
    {
        DataReader reader = new DataReader( new ByteArrayInputStream( data ) );

        String algorithm = reader.readString();
        Assert.isTrue( SSH_ALGORITHM.equalsIgnoreCase( algorithm ), "wrong key pair algorithm" );

        // Private blob order is the modulus, one unused mpint, then the private exponent. Only n
        // and d go into the spec, so no CRT values are kept.
        BigInteger modulus = reader.readMpint();
        reader.readMpint();
        BigInteger privateExponent = reader.readMpint();

        return new RSAPrivateKeySpec( modulus, privateExponent );
    }

}
