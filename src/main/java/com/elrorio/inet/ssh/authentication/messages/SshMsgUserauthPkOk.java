/*
 * Models the public-key-accepted message: an algorithm name in US-ASCII and a raw public key blob.
 * Both are read and written as SSH strings in that order, after the Message part.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUserauthPkOk extends Message
{
    public static final int TYPE = 60;

    private final String algorithm;
    private final byte[] publicKey;

    public static SshMsgUserauthPkOk readFrom(InputStream in) throws IOException
    {
        Assert.notNull(in);
        String algorithm = new String(SshString.readValue(in), "US-ASCII");
        byte[] publicKey = SshString.readValue(in);
        return new SshMsgUserauthPkOk(algorithm, publicKey);
    }

    public SshMsgUserauthPkOk(String algorithm, byte[] publicKey)
    {
        super(TYPE);
        Assert.notNull(algorithm);
        Assert.notNull(publicKey);

        this.algorithm = algorithm;
        // The key array is stored without a copy, and getPublicKey hands back that same array.
        this.publicKey = publicKey;
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public byte[] getPublicKey()
    {
        return publicKey;
    }

    public void writeTo(OutputStream out) throws IOException
    {
        super.writeTo(out);
        SshString.writeValue(algorithm.getBytes("US-ASCII"), out);
        SshString.writeValue(publicKey, out);
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_MSG_USERAUTH_PK_OK");
        buf.append(", algorithm: ").append(algorithm);
        buf.append(", public key blob:\n");

        // Each byte is widened to int and printed as a signed decimal followed by a space, so the
        // bytes 0x01 and 0xFF print as "1 -1 ".
        for (int i = 0; i < publicKey.length; i++)
            buf.append(publicKey[i]).append(' ');

        return buf.toString();
    }
}
