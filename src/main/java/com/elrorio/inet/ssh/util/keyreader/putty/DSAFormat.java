/*
 * Rebuilds a DSA key pair from the blobs of a PuTTY key file record. The public blob yields p, q,
 * g and y. The private blob yields x, which is paired with the public domain parameters. The base
 * class parses and decrypts the record and then calls restoreKeyPair, and getSshAlgorithm supplies
 * the name that both the file header and the public blob must carry.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends PuttyFormat {

    private static final String ALGORITHM = "DSA";
    private static final String SSH_ALGORITHM = "ssh-dss";


    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {

        DSAPublicKeySpec pubSpec = restorePublicKeySpec(record.getPublicKeyData());
        DSAPrivateKeySpec privSpec = restorePrivateKeySpec(record.getPrivateKeyData(), pubSpec);
        return new KeyPairSpec(ALGORITHM, pubSpec, privSpec);

    }

    @Override
    protected String getSshAlgorithm() {
        return SSH_ALGORITHM;
    }

    protected DSAPublicKeySpec restorePublicKeySpec(byte[] data) throws IOException {

        DataReader reader = new DataReader(new ByteArrayInputStream(data));

        String algorithm = reader.readString();
        // The blob opens with its own algorithm name, checked case-insensitively, and a mismatch
        // fails before any number is read.
        Assert.isTrue(SSH_ALGORITHM.equalsIgnoreCase(algorithm), "wrong key pair algorithm");

        BigInteger p = reader.readMpint();
        BigInteger q = reader.readMpint();
        BigInteger g = reader.readMpint();
        BigInteger y = reader.readMpint();

        // The JCE constructor takes y first, then p, q and g, unlike their order in the blob.
        return new DSAPublicKeySpec(y, p, q, g);

    }

    protected DSAPrivateKeySpec restorePrivateKeySpec(byte[] data, DSAPublicKeySpec pubSpec) throws IOException {

        DataReader privateKeyReader = new DataReader(new ByteArrayInputStream(data));
        BigInteger x = privateKeyReader.readMpint();
        // Only x is stored in the private blob, so the domain parameters are taken from the public
        // spec.
        return new DSAPrivateKeySpec(x, pubSpec.getP(), pubSpec.getQ(), pubSpec.getG());

    }        
    
}
