/*
 * Parses an attributes reply: a 32-bit request id, then one attribute block decoded with
 * msgEncoding. The id is applied with setId after construction, because the constructor takes only
 * the attributes.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshFxpAttrs2 extends SshFxpAttrs {

    public static SftpPacket readFrom(InputStream in, String msgEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SshFxpAttrs2 packet = new SshFxpAttrs2((SftpFileAttributes2) SftpFileAttributes2.readFrom(in, msgEncoding));
        packet.setId(id);
        return packet;
    }


    public SshFxpAttrs2(SftpFileAttributes2 attrs) {
        super(attrs);
    }


}
