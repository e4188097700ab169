/*
 * Defines what one SSH public-key algorithm must supply: turning keys into and out of wire blobs,
 * making and checking signatures, and creating key pairs. format and getKeyFrom read and write the
 * same blob layout, and getSignatureFrom yields the bytes that verifySignature takes.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public abstract class KeyFormat {

    private String algorithm;

    protected KeyFormat(String algorithm) {
        Assert.notNull(algorithm);

        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public abstract PublicKey getKeyFrom(byte[] data) throws KeyFormatException;

    public abstract byte[] format(PublicKey key) throws KeyFormatException;

    public abstract byte[] getSignatureFrom(byte[] data) throws KeyFormatException;

    public abstract byte[] sign(byte[] data, PrivateKey key) throws KeyFormatException;

    public abstract void verifySignature(byte[] sign, byte[] data, PublicKey key) throws KeyFormatException;

    public abstract KeyPair generateKeyPair() throws KeyFormatException;
}
