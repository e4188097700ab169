/*
 * Holds the server's Diffie-Hellman reply of type 31: an opaque host-key blob, the server's public
 * value f and an opaque signature blob. readFrom and writeTo use the same field order (string,
 * mpint, string), so a written message reads back with the same fields. The byte arrays are stored
 * and returned as given, without copying.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhReply extends Message {

    public static final int TYPE = 31;

    /**
     * As with the init message, reading starts at the host key, after whatever the base message
     * writes.
     */
    public static SshMsgKexDhReply readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        byte[] serverHostKey = SshString.readValue(in);
        BigInteger f = SshMpint.readBigIntegerFrom(in);
        byte[] signature = SshString.readValue(in);

        return new SshMsgKexDhReply(serverHostKey, f, signature);
    }

    private final byte[] serverHostKey;
    private final BigInteger f;
    private final byte[] signature;

    public SshMsgKexDhReply(byte[] serverHostKey, BigInteger f, byte[] signature) {
        super(TYPE);

        Assert.notNull(serverHostKey);
        Assert.notNull(f);
        Assert.notNull(signature);

        this.serverHostKey = serverHostKey;
        this.f = f;
        this.signature = signature;
    }

    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public BigInteger getF() {
        return f;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshString.writeValue(serverHostKey, out);
        SshMpint.writeBigIntegerTo(f, out);
        SshString.writeValue(signature, out);
    }

    /**
     * Prints only f and leaves out the host key and signature bytes.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_MSG_KEXDH_REPLY");
        buf.append(", f: ").append(f);
        return buf.toString();
    }
}
