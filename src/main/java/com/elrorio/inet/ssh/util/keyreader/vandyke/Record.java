package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.util.Assert;

import java.util.Map;

/**
 * Parts of a VanDyke key record that the formats read: whether it is encrypted, and the public
 * and private key blobs.
 */
public class Record
{

    public static final String NO_ENCRYPTION = "none";

    private final String encryptionAlgorithm;
    private final byte[] publicKeyData;
    private final byte[] privateKeyData;


    public Record( String algorithm, String encryptionAlgorithm, Map comments, byte[] publicKeyData,
                   byte[] privateKeyData, byte[] mac )
    {
        Assert.notNull( encryptionAlgorithm );
        Assert.notNull( publicKeyData );
        Assert.notNull( privateKeyData );

        this.encryptionAlgorithm = encryptionAlgorithm;
        this.publicKeyData = publicKeyData.clone();
        this.privateKeyData = privateKeyData.clone();
    }


    /**
     * @return <code>true</code> unless the record names the "none" encryption.
     */
    public boolean isEncrypted()
    {
        return !encryptionAlgorithm.equalsIgnoreCase( NO_ENCRYPTION );
    }

    public byte[] getPublicKeyData()
    {
        return publicKeyData.clone();
    }

    public byte[] getPrivateKeyData()
    {
        return privateKeyData.clone();
    }
}
