package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import javax.crypto.Cipher;

public class Record {

    public static final String NO_ENCRYPTION = "none";

    private final String algorithm;
    private final String encryptionAlgorithm;
    private final String comment;
    private final byte[] publicKeyData;
    private final byte[] privateKeyData;
    private final String mac;


    public Record(String algorithm, String encryptionAlgorithm, String comment, byte[] publicKeyData, byte[] privateKeyData, String mac) {

        Assert.notNull(algorithm);
        Assert.notNull(encryptionAlgorithm);
        Assert.notNull(comment);
        Assert.notNull(publicKeyData);
        Assert.notNull(privateKeyData);
        Assert.notNull(mac);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comment = comment;
        this.publicKeyData = publicKeyData.clone();
        this.privateKeyData = privateKeyData.clone();
        this.mac = mac;

    }

    /**
     * @return Key pair algorithm name.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * @return <code>true</code> if key record is encrypted.
     */
    public boolean isEncrypted() {
        return !(encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION));
    }

    /**
     * @return Record encryption algorithm.
     */
    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    /**
     * @return Record comment.
     */
    public String getComment() {
        return comment;
    }

    /**
     * @return Public key.
     */
    public byte[] getPublicKeyData() {
        return publicKeyData.clone();
    }

    /**
     * @return Private key.
     */
    public byte[] getPrivateKeyData() {
        return privateKeyData.clone();
    }

    /**
     * Retrieve the message authentication code (MAC).
     *
     * @return Message authentication code (MAC).
     */
    public String getMac() {
        return mac;
    }

    /**
     * Decrypt this key pair record using specified cipher factory and key factory.
     *
     * @param cipherFactory Cipher factory.
     * @param keyFactory Key factory.
     * @return Decrypted record.
     * @throws FormatException if this record can't be decrypted.
     */
    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {

        Assert.notNull(cipherFactory);
        Assert.notNull(keyFactory);

        if (!isEncrypted()) {
            return this;
        }

        try {
            Cipher cipher = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory);
            byte[] decryptedData = cipher.doFinal(privateKeyData);
            return new Record(algorithm, NO_ENCRYPTION, comment, publicKeyData, decryptedData, mac);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }

    }

    /**
     * Encrypt this key pair record using specified algorithm, cipher factory and key factory.
     *
     * @param encryptionAlgorithm Encryption algorithm.
     * @param cipherFactory Cipher factory.
     * @param keyFactory Key factory.
     * @return Encrypted record.
     * @throws FormatException if this record can't be encrypted.
     */
    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {

        Assert.isValidString(encryptionAlgorithm);
        Assert.notNull(cipherFactory);
        Assert.notNull(keyFactory);

        try {
            Cipher cipher = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory);
            byte[] encryptedData = cipher.doFinal(privateKeyData);
            return new Record(algorithm, encryptionAlgorithm, comment, publicKeyData, encryptedData, mac);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }

    }

    @Override
    public String toString() {
        return algorithm + " key pair, " + (isEncrypted() ? "encrypted" : "plain");
    }

}
