/*
 * Parses a mkdir request: 32-bit id, path decoded with msgEncoding, then an attribute block. Java
 * evaluates constructor arguments left to right, so the path is consumed from the stream before
 * the attributes.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshFxpMkdir2 extends SshFxpMkdir {

    public static SftpPacket readFrom(InputStream in, String msgEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SshFxpMkdir2 packet = new SshFxpMkdir2(SshString.readValue(in, msgEncoding), (SftpFileAttributes2) SftpFileAttributes2.readFrom(in, msgEncoding));
        packet.setId(id);
        return packet;
    }


    public SshFxpMkdir2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }


}
