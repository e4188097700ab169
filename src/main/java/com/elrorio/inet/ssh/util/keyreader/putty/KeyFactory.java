/*
 * Derives a symmetric key from a passphrase by hashing a 4-byte counter followed by the passphrase
 * with SHA-1. This repeats until enough bytes exist, and the result is truncated to the requested
 * size. The passphrase is held as US-ASCII bytes, and createIv returns a zero-filled array of the
 * requested length.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private static final String DIGEST_NAME = "SHA1";
    private static final int DIGEST_SIZE = 20;
    private static final String CHARSET = "US-ASCII";

    private final byte[] passphrase;


    public KeyFactory(String passphrase) {
        Assert.notNull(passphrase);
        try {
            this.passphrase = passphrase.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    
    public String getPassphrase() {
        try {
            return new String(passphrase, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    
    public Key createKey(String algorithm, int keySize) {

        try {

            MessageDigest digest = MessageDigest.getInstance(DIGEST_NAME);
            // The buffer is keySize rounded up to whole 20-byte digests; for example, 32 gives 40,
            // filled by two rounds.
            byte[] hashBytes = new byte[computeHashSize(keySize)];
            ByteArrayDataWriter writer = new ByteArrayDataWriter();
            Sequence sequence = new Sequence(0L, Integer.MAX_VALUE);
            // Each round hashes the next counter value as a big-endian int, then the passphrase,
            // and digest() resets the digest for the following round.
            for (int i = 0; i <= hashBytes.length - DIGEST_SIZE; i += DIGEST_SIZE) {
                writer.writeInt((int) sequence.nextValue());
                digest.update(writer.toByteArray());
                digest.update(passphrase);
                System.arraycopy(digest.digest(), 0, hashBytes, i, DIGEST_SIZE);
            }

            // Only the first keySize bytes become the key, and the rest of the last digest is
            // dropped.
            return new SecretKeySpec(hashBytes, 0, keySize, algorithm);

        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }

    }

    
    public byte[] createIv(int size) {
        Assert.greater(size, 0L, "bad key size.");
        return new byte[size];
    }

    private int computeHashSize(int keySize) {
        // At least one digest is always produced; for example, keySize 0 becomes 20, 20 stays 20
        // and 45 becomes 60.
        int hashSize = keySize > DIGEST_SIZE ? keySize : DIGEST_SIZE;
        int remainder = hashSize % DIGEST_SIZE;
        if (remainder != 0) {
            hashSize += DIGEST_SIZE - remainder;
        }
        return hashSize;
    }

}
