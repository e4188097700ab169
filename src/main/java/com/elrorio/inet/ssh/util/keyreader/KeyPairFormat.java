package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

/**
 * Restores a key pair from the contents of a private key file.
 */
public interface KeyPairFormat {

    /**
     * @param data       the contents of a key file
     * @param passphrase the passphrase of an encrypted file; not used for a plain one
     * @return the restored key pair
     * @throws FormatException          if the data is of this format but can not be restored
     * @throws IllegalArgumentException if the data is not of this format
     */
    KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException;

}
