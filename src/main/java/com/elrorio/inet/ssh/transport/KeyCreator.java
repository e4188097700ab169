package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Assert;

import java.security.MessageDigest;

/**
 * Derives the IVs and keys of a key exchange from the shared secret K and the exchange hash H
 * (RFC 4253, section 7.2).
 */
public class KeyCreator {

    /**
     * Letter of the client to server IV.
     */
    public static final char CLIENT_SERVER_IV = 'A';
    /**
     * Letter of the server to client IV.
     */
    public static final char SERVER_CLIENT_IV = 'B';
    /**
     * Letter of the client to server encryption key.
     */
    public static final char CLIENT_SERVER_KEY = 'C';
    /**
     * Letter of the server to client encryption key.
     */
    public static final char SERVER_CLIENT_KEY = 'D';
    /**
     * Letter of the client to server MAC key.
     */
    public static final char CLIENT_SERVER_MAC = 'E';
    /**
     * Letter of the server to client MAC key.
     */
    public static final char SERVER_CLIENT_MAC = 'F';


    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final MessageDigest hash;


    /**
     * Creates the key creator.
     * @param sharedSecret  K, encoded as an mpint
     * @param exchangeHash  H
     * @param hash          the key exchange's hash function
     */
    public KeyCreator(byte[] sharedSecret, byte[] exchangeHash, MessageDigest hash) {
        Assert.notNull(sharedSecret);
        Assert.notNull(exchangeHash);
        Assert.notNull(hash);
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.hash = hash;
    }

    /**
     * Gets the exchange hash H; the first one of a connection is its session id.
     */
    public byte[] getExchangeHash() {
        return exchangeHash.clone();
    }

    /**
     * Creates a key: HASH(K || H || letter || session_id), extended by
     * HASH(K || H || key so far) until it is long enough.
     * @param letter        'A' to 'F'
     * @param length        key length in bytes
     * @param sessionId     the connection's session id
     * @return              the key
     */
    public synchronized byte[] createKey(char letter, int length, byte[] sessionId) {
        Assert.notNull(sessionId);
        hash.reset();
        hash.update(sharedSecret);
        hash.update(exchangeHash);
        hash.update((byte) letter);
        hash.update(sessionId);
        byte[] key = hash.digest();
        while (key.length < length) {
            hash.update(sharedSecret);
            hash.update(exchangeHash);
            hash.update(key);
            byte[] next = hash.digest();
            byte[] longer = new byte[key.length + next.length];
            System.arraycopy(key, 0, longer, 0, key.length);
            System.arraycopy(next, 0, longer, key.length, next.length);
            key = longer;
        }
        byte[] result = new byte[length];
        System.arraycopy(key, 0, result, 0, length);
        return result;
    }

}
