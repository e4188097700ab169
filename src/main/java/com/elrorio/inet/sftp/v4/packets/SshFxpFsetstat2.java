/*
 * Parses an fsetstat request in wire order: 32-bit request id, opaque handle bytes, then an
 * attribute block. The handle is kept as raw bytes while the attributes use msgEncoding, and the
 * id is applied through setId after the packet is built.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshFxpFsetstat2 extends SshFxpFsetstat {

    public static SftpPacket readFrom(InputStream in, String msgEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        SftpFileAttributes2 attrs = (SftpFileAttributes2) SftpFileAttributes2.readFrom(in, msgEncoding);
        SshFxpFsetstat2 packet = new SshFxpFsetstat2(handle, attrs);
        packet.setId(id);
        return packet;
    }


    public SshFxpFsetstat2(byte[] handle, SftpFileAttributes2 attrs) {
        super(handle, attrs);
    }

}
