/*
 * Parses a setstat request: the id, the path decoded with msgEncoding, then an attribute block.
 * They are read in that order because constructor arguments are evaluated left to right. The id is
 * set on the packet after it is built.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshFxpSetstat2 extends SshFxpSetstat {

    public static SftpPacket readFrom(InputStream in, String msgEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SshFxpSetstat2 packet = new SshFxpSetstat2(SshString.readValue(in, msgEncoding), (SftpFileAttributes2) SftpFileAttributes2.readFrom(in, msgEncoding));
        packet.setId(id);
        return packet;
    }


    public SshFxpSetstat2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }

}
