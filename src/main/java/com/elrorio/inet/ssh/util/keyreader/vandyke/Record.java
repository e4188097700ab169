package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * Parts of a VanDyke key record: header comments, the public and private key blobs and the MAC.
 */
public class Record
{

    public static final String NO_ENCRYPTION = "none";

    private final String algorithm;
    private final String encryptionAlgorithm;
    private final Map    comments;
    private final byte[] publicKeyData;
    private final byte[] privateKeyData;
    private final byte[] mac;


    public Record( String algorithm, String encryptionAlgorithm, Map comments, byte[] publicKeyData,
                   byte[] privateKeyData, byte[] mac )
    {
        Assert.notNull( algorithm );
        Assert.notNull( encryptionAlgorithm );
        Assert.notNull( comments );
        Assert.notNull( publicKeyData );
        Assert.notNull( privateKeyData );
        Assert.notNull( mac );

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comments = new HashMap( comments );
        this.publicKeyData = (byte[])publicKeyData.clone();
        this.privateKeyData = (byte[])privateKeyData.clone();
        this.mac = (byte[])mac.clone();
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
        return (byte[])publicKeyData.clone();
    }

    public byte[] getPrivateKeyData()
    {
        return (byte[])privateKeyData.clone();
    }

    public String toString()
    {
        return algorithm + " key pair, " + (isEncrypted() ? "encrypted" : "plain");
    }

}
