/*
 * Extends the stat request with attribute-presence flags that follow the path on the wire.
 * readFrom reads the id, the path and the flags; the last two are constructor arguments evaluated
 * left to right. writeTo appends the flags after the superclass output.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat2 extends SshFxpStat {

    private final AttributePresenceFlags2 flags;


    public static SftpPacket readFrom(InputStream in, String msgEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SshFxpStat2 packet = new SshFxpStat2(SshString.readValue(in, msgEncoding), AttributePresenceFlags2.readFrom(in, msgEncoding));
        packet.setId(id);
        return packet;
    }


    public SshFxpStat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        // A null flags value is rejected, since writeTo and toString use it unchecked.
        Assert.notNull(flags);
        this.flags = flags;
    }


    public AttributePresenceFlags2 getFlags() {
        return flags;
    }


    public void writeTo(OutputStream out, String msgEncoding) throws IOException {
        super.writeTo(out, msgEncoding);
        flags.writeTo(out);
    }


    public String toString() {
        return super.toString() + ", flags: " + flags;
    }

}
