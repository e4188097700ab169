/*
 * Carries the client's Diffie-Hellman public value e in the key-exchange init message of type 30,
 * and reads or writes it on a byte stream as a single mpint.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInit extends Message {

    public static final int TYPE = 30;

    /**
     * Reads only e, so the stream must already be positioned past whatever super.writeTo emits
     * before e.
     */
    public static SshMsgKexDhInit readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        BigInteger e = SshMpint.readBigIntegerFrom(in);
        return new SshMsgKexDhInit(e);
    }

    private final BigInteger e;

    public SshMsgKexDhInit(BigInteger e) {
        super(TYPE);

        Assert.notNull(e);

        this.e = e;
    }

    public BigInteger getE() {
        return e;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        SshMpint.writeBigIntegerTo(e, out);
    }

    public String toString() {
        return "SSH_MSG_KEXDH_INIT, e: " + e;
    }
}
