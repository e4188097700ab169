/*
 * Derives symmetric keys from a passphrase by chaining MD5 digests: each 16-byte block is the
 * digest of the passphrase followed by all key bytes produced so far, and the result is cut to the
 * requested length.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private static final String DIGEST_NAME = "MD5";
    private static final int DIGEST_SIZE = 16;
    private static final String CHARSET = "US-ASCII";

    private final byte [] passphrase;

    public KeyFactory(String passphrase) {
        Assert.notNull(passphrase);

        try {
            this.passphrase = passphrase.getBytes(CHARSET);
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphrase, CHARSET);
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public Key createKey(String name, int size) {
        try {
            MessageDigest md = MessageDigest.getInstance(DIGEST_NAME);
            byte [] key = new byte[computeHashSize(size)];
            // Example for size 24: the buffer is 32 bytes, pos 0 stores MD5(passphrase), pos 16
            // stores MD5(passphrase followed by those first 16 bytes), then the loop ends and only
            // the first 24 bytes are kept.
            for (int pos = 0; pos <= key.length - DIGEST_SIZE; pos += DIGEST_SIZE) {
                md.update(passphrase);
                md.update(key, 0, pos);
                System.arraycopy(md.digest(), 0, key, pos, DIGEST_SIZE);
            }

            return new SecretKeySpec(key, 0, size, name);
        }
        catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] createIv(int size) {
        Assert.greater(size, 0L, "bad key size.");

        return new byte[size];
    }

    /**
     * Rounds up to a whole multiple of 16 with a floor of 16, so 24 gives 32 and 5 gives 16; the
     * loop above relies on this to fill the buffer exactly in 16-byte steps.
     */
    private int computeHashSize(int size) {
        int m = size > DIGEST_SIZE ? size : DIGEST_SIZE;
        int r = m % DIGEST_SIZE;

        return (r == 0) ? m : (m + (DIGEST_SIZE - r));
    }
}
