/*
 * Rebuilds an RSA key pair from the blobs of a PuTTY key file record. The public blob gives the
 * public exponent and the modulus. The private blob gives the private exponent, two primes and a
 * further coefficient, but only the private exponent goes into the private key spec, paired with
 * the public modulus. The base class calls restoreKeyPair after parsing, decrypting and
 * MAC-checking the record.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends PuttyFormat {
    
    private static final String ALGORITHM = "RSA";
    private static final String SSH_ALGORITHM = "ssh-rsa";


    
    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        
        RSAPublicKeySpec pubSpec = restorePublicKeySpec(record.getPublicKeyData());
        RSAPrivateKeySpec privSpec = restorePrivateKeySpec(record.getPrivateKeyData(), pubSpec);
        return new KeyPairSpec(ALGORITHM, pubSpec, privSpec);
        
    }
    
    @Override
    protected String getSshAlgorithm() {
        return SSH_ALGORITHM;
    }

    private RSAPublicKeySpec restorePublicKeySpec(byte[] data) throws IOException {

        DataReader reader = new DataReader(new ByteArrayInputStream(data));

        String algorithm = reader.readString();
        // The public blob carries its own algorithm name, checked case-insensitively before any
        // number is read.
        Assert.isTrue(SSH_ALGORITHM.equalsIgnoreCase(algorithm), "wrong key pair algorithm");

        // The blob stores the exponent before the modulus, while the JCE constructor takes them
        // the other way round.
        BigInteger publicExponent = reader.readMpint();
        BigInteger modulus = reader.readMpint();

        return new RSAPublicKeySpec(modulus, publicExponent);

    }

    private RSAPrivateKeySpec restorePrivateKeySpec(byte[] data, RSAPublicKeySpec pubSpec) throws IOException {

        DataReader reader = new DataReader(new ByteArrayInputStream(data));
        
        // Fields are read in blob order, so each read must stay even when its value goes unused,
        // or later fields would shift.
        BigInteger privateExponent = reader.readMpint();
        BigInteger p = reader.readMpint();
        BigInteger q = reader.readMpint();
        // the CRT coefficient is read to consume it, but not used
        reader.readMpint();
        
        // CRT exponents are computed but not passed to the key spec
        privateExponent.mod(p.subtract(BigInteger.ONE)).toByteArray();
        privateExponent.mod(q.subtract(BigInteger.ONE)).toByteArray();
        
        // The modulus comes from the public spec because the private blob does not store it.
        return new RSAPrivateKeySpec(pubSpec.getModulus(), privateExponent);

    }        
    
}
