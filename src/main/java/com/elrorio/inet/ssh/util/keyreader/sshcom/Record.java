/*
 * Holds one parsed key entry: the key algorithm name, the name of the cipher protecting the key
 * data, the header comments and the key data bytes. Fields are not changed after construction;
 * decrypt and encrypt return new records built with a cipher from the given factories. The comment
 * map and the data array are copied on the way in, and the array is copied again on the way out.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;

public class Record {

    public static final String NO_ENCRYPTION = "none";

    private final String algorithm;
    private final String encryptionAlgorithm;
    private final Map comments;
    private final byte [] keyPairData;

    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte keyPairData[]) {
        Assert.notNull(algorithm);
        Assert.notNull(encryptionAlgorithm);
        Assert.notNull(comments);
        Assert.notNull(keyPairData);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comments = new HashMap(comments);
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        // Any cipher name other than none, in any letter case, counts as encrypted, and decrypt
        // hands that name to the cipher factory.
        return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String name) {
        return (String) comments.get(name);
    }

    public Iterator comments() {
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        return keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Assert.notNull(cipherFactory);
        Assert.notNull(keyFactory);

        // Plain records come back unchanged, so decrypt can be called on any record.
        if (!isEncrypted())
            return this;

        try {
            Cipher cipher = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory);
            // The whole data is processed in one doFinal call; the result becomes a record marked
            // none, and any failure while building or running the cipher is rethrown as
            // FormatException with the original message.
            byte [] keyPairData = cipher.doFinal(this.keyPairData);

            return new Record(algorithm, NO_ENCRYPTION, comments, keyPairData);
        }
        catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String name, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Assert.isValidString(name);
        Assert.notNull(cipherFactory);
        Assert.notNull(keyFactory);

        try {
            Cipher cipher = cipherFactory.createEncipher(name, keyFactory);
            byte [] keyPairData = cipher.doFinal(this.keyPairData);

            // The new record is labelled with the given cipher name, which decrypt later passes to
            // the cipher factory to select the cipher.
            return new Record(algorithm, name, comments, keyPairData);
        }
        catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    public String toString() {
        return algorithm + " key pair, " + (isEncrypted() ? "encrypted" : "plain");
    }
}
