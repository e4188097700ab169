/*
 * Builds a DSA key pair spec from a decrypted record: the record data holds one length-prefixed
 * string, and its contents are a sequence of multiple-precision integers read with DataReader.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {

    private static final String ALGORITHM = "DSA";

    protected String getAlgorithm() {
        return ALGORITHM;
    }

    protected KeyPairSpec restoreKeyPair(Record r) throws IOException {

        DataReader in = new DataReader(new ByteArrayInputStream(r.getKeyPairData()));

        DataReader inKey = new DataReader(new ByteArrayInputStream(in.readStringAsByteArray()));

        BigInteger x, y, p, q, g;
        // This first integer is read only to move past it; the reads below take p, g, q, y and x
        // in stored order, so reordering them would mix up the parameters.
        inKey.readMpint();
        p = inKey.readMpint();
        g = inKey.readMpint();
        q = inKey.readMpint();
        y = inKey.readMpint();
        x = inKey.readMpint();

        return new KeyPairSpec(ALGORITHM, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }
}
