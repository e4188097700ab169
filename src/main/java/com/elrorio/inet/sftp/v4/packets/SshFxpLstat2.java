/*
 * Extends the lstat request with an attribute-presence flags field that follows the path. readFrom
 * reads the id, then the path decoded with msgEncoding, then the flags. writeTo emits the flags
 * after the superclass output, keeping that same order.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstat2 extends SshFxpLstat {

    private final AttributePresenceFlags2 flags;


    public static SftpPacket readFrom(InputStream in, String msgEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, msgEncoding);
        AttributePresenceFlags2 flags = AttributePresenceFlags2.readFrom(in, msgEncoding);
        SshFxpLstat2 packet = new SshFxpLstat2(path, flags);
        packet.setId(id);
        return packet;
    }


    public SshFxpLstat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        // Null flags are rejected because writeTo and toString use them unchecked.
        Assert.notNull(flags);
        this.flags = flags;
    }


    public AttributePresenceFlags2 getFlags() {
        return flags;
    }


    public void writeTo(OutputStream out, String msgEncoding) throws IOException {
        super.writeTo(out, msgEncoding);
        // The flags are written without msgEncoding; only the path depends on it.
        flags.writeTo(out);
    }


    public String toString() {
        return super.toString() + ", flags: " + flags;
    }
}
