/*
 * Parses and writes an open request whose flags field carries both the open flags and an access
 * mask. readFrom reads the id, the file name, the combined flags and an attribute block. It then
 * splits the flags into a JFileOpenFlags and a JAcl.Mask for the superclass, and writeFlags
 * recombines them on output.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpen2 extends SshFxpOpen {

    public static SftpPacket readFrom(InputStream in, String msgEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String fileName = SshString.readValue(in, msgEncoding);
        SftpFileOpenFlags2 flags = (SftpFileOpenFlags2) SftpFileOpenFlags2.readFrom(in, msgEncoding);
        SftpFileAttributes2 attrs = (SftpFileAttributes2) SftpFileAttributes2.readFrom(in, msgEncoding);
        SshFxpOpen2 packet = new SshFxpOpen2(fileName, flags.asOpenFlags(), flags.asAccessType(), attrs);
        packet.setId(id);
        return packet;
    }


    public SshFxpOpen2(String path, JFileOpenFlags flags, JAcl.Mask accessType, SftpFileAttributes2 attrs) {
        super(path, flags, accessType, attrs);
    }

    /**
     * The superclass writes the path, these flags and the attributes in the order readFrom expects.
     */
    protected void writeFlags(OutputStream out) throws IOException {
        // The flags and accessType fields come from the superclass, so the two parts split in
        // readFrom are encoded together again here.
        SftpFileOpenFlags2.writeFlagsTo(flags, accessType, out);
    }

}
