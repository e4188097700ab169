/*
 * Extends the fstat request with an attribute-presence flags field that follows the handle on the
 * wire. readFrom consumes the id, the handle and the flags in that order. writeTo appends the
 * flags after the superclass output, mirroring that order.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFstat2 extends SshFxpFstat {

    private final AttributePresenceFlags2 flags;


    public static SftpPacket readFrom(InputStream in, String msgEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        AttributePresenceFlags2 flags = AttributePresenceFlags2.readFrom(in, msgEncoding);
        SshFxpFstat2 packet = new SshFxpFstat2(handle, flags);
        packet.setId(id);
        return packet;
    }


    public SshFxpFstat2(byte[] handle, AttributePresenceFlags2 flags) {
        super(handle);
        // Flags are mandatory because writeTo and toString dereference them without a check.
        Assert.notNull(flags);
        this.flags = flags;
    }


    public AttributePresenceFlags2 getFlags() {
        return flags;
    }

    public void writeTo(OutputStream out, String msgEncoding) throws IOException {
        super.writeTo(out, msgEncoding);
        // The flags are written without msgEncoding, even though readFrom receives one.
        flags.writeTo(out);
    }

    public String toString() {
        return super.toString() + ", flags: " + flags;
    }

}
