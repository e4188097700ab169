/*
 * Maps RSA keys and signatures between Java's security API and the SSH "ssh-rsa" wire forms. A
 * public-key blob is the string "ssh-rsa" followed by the mpints e then n. A signature blob is
 * "ssh-rsa" followed by a string holding the raw SHA1withRSA output. Unlike the DSA form this
 * needs no re-encoding, so getSignatureFrom only unwraps the inner string for verifySignature.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class RSAKeyFormat extends KeyFormat {

    public static final String ALGORITHM = "ssh-rsa";
    public static final String JAVA_ALGORITHM = "RSA";

    private static final String SIGN_ALGORITHM = "SHA1withRSA";

    public RSAKeyFormat() {
        super(ALGORITHM);
    }

    public PublicKey getKeyFrom(byte[] data) throws KeyFormatException {
        Assert.notNull(data);

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            String algorithm = new String(SshString.readValue(in), "US-ASCII");
            Assert.isTrue(algorithm.equals(ALGORITHM), "bad key data");
            // The wire puts the exponent before the modulus, while RSAPublicKeySpec takes the
            // modulus first. Swapping the two would build a different key.
            BigInteger exponent = SshMpint.readBigIntegerFrom(in);
            BigInteger modulus = SshMpint.readBigIntegerFrom(in);
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
            return KeyFactory.getInstance(JAVA_ALGORITHM).generatePublic(keySpec);
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    /**
     * Writes the same layout that getKeyFrom reads, so its output can be parsed back by
     * getKeyFrom.
     */
    public byte[] format(PublicKey key) throws KeyFormatException {
        Assert.isTrue(key instanceof RSAPublicKey, "bad key");

        RSAPublicKey pk = (RSAPublicKey) key;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            SshString.writeValue(ALGORITHM.getBytes("US-ASCII"), out);
            SshMpint.writeBigIntegerTo(pk.getPublicExponent(), out);
            SshMpint.writeBigIntegerTo(pk.getModulus(), out);
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
        // The return comes after the try, so a failure throws instead of returning a partly
        // written blob.
        return out.toByteArray();
    }

    public byte[] getSignatureFrom(byte[] data) throws KeyFormatException {
        Assert.notNull(data);

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            String algorithm = new String(SshString.readValue(in), "US-ASCII");
            Assert.isTrue(algorithm.equals(ALGORITHM), "bad key data");
            // Returns the inner signature bytes unchanged, in the form verifySignature passes to
            // SHA1withRSA.
            return SshString.readValue(in);
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    public byte[] sign(byte[] data, PrivateKey key) throws KeyFormatException {
        Assert.notNull(data);
        Assert.notNull(key);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(key);
            signature.update(data);
            byte[] sign = signature.sign();

            // Sends the signature as the bytes SHA1withRSA produced, with no fixed-length
            // reshaping.
            SshString.writeValue(ALGORITHM.getBytes("US-ASCII"), out);
            SshString.writeValue(sign, out);

        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
        return out.toByteArray();
    }

    public void verifySignature(byte[] sign, byte[] data, PublicKey key) throws KeyFormatException {
        try {
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(key);
            signature.update(data);
            // A false result throws inside the try, and the catch wraps it again as a
            // KeyFormatException.
            if (!signature.verify(sign))
                throw new KeyFormatException("bad signature");
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    public KeyPair generateKeyPair() throws KeyFormatException {
        try {
            // initialize is not called, so the key size is the provider's default, unlike the 1024
            // bits the DSA format sets.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(JAVA_ALGORITHM);
            return kpg.generateKeyPair();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }
}
