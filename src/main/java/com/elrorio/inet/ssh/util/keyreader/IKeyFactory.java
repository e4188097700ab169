package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

/**
 * Makes the payload key and the initial vector of the cipher that protects a key file, each
 * format deriving them from the passphrase in its own way.
 *
 * @see CipherFactory
 */
public interface IKeyFactory {

    /**
     * Creates the cipher key.
     *
     * @param algorithm the JCE algorithm name of the key (like "DESede", "AES")
     * @param keySize   the length of the key in bytes
     */
    Key createKey(String algorithm, int keySize) throws NoSuchAlgorithmException;

    /**
     * Creates the initial vector of the given size in bytes.
     */
    byte[] createIv(int size);

}
