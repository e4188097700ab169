/*
 * Builds an RSA key pair spec from a decrypted record by reading three multiple-precision integers
 * from a length-prefixed string inside the record data: the public exponent, the private exponent
 * and the modulus.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {

    private static final String ALGORITHM = "RSA";

    protected String getAlgorithm() {
        return ALGORITHM;
    }

    protected KeyPairSpec restoreKeyPair(Record r) throws IOException {
        DataReader in = new DataReader(new ByteArrayInputStream(r.getKeyPairData()));

        DataReader inKey = new DataReader(new ByteArrayInputStream(in.readStringAsByteArray()));

        BigInteger e, d, n;
        e = inKey.readMpint();
        d = inKey.readMpint();
        n = inKey.readMpint();

        // Both specs share the modulus n; the public spec takes e and the private spec takes d.
        return new KeyPairSpec(ALGORITHM, new RSAPublicKeySpec(n, e), new RSAPrivateKeySpec(n, d));
    }
}
