/*
 * Parses a name reply: the request id, a 32-bit count, then that many name entries, each read by
 * SftpName2.readFrom.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SshFxpName2 extends SshFxpName {

    public static SftpPacket readFrom(InputStream in, String msgEncoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        List names = new ArrayList();
        // A count of zero yields an empty list, and a negative value also skips the loop.
        int namesCount = SshUint32.readIntFrom(in);
        for (int i = 0; i < namesCount; i++) {
            names.add(SftpName2.readFrom(in, msgEncoding));
        }
        SshFxpName2 packet = new SshFxpName2(names);
        packet.setId(id);
        return packet;
    }


    public SshFxpName2(List names) {
        super(names);
    }


}
