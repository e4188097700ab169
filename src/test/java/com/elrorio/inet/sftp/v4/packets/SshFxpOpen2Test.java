/*
 * Round-trips version 4 SFTP packets with no server: an open request with the text flag and
 * read-data access is written and parsed back, and a name entry's text form is checked.
 */
package com.elrorio.inet.sftp.v4.packets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Wire forms of the version 4 packets that no server here shows.
 */
class SshFxpOpen2Test {

    @Test
    void openIsWrittenOnceWithTheTextFlag() throws Exception {
        JFileOpenFlags flags = new JFileOpenFlags();
        flags.setOpenExisting(true);
        flags.setText(true);
        JAcl.Mask mask = new JAcl.Mask();
        mask.setReadData(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SshFxpOpen2("/a", flags, mask, new SftpFileAttributes2()).writeTo(out, "UTF-8");

        // after the type byte
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray(), 1, out.size() - 1);
        // The stream starts after the type byte, which is where readFrom begins; nothing may be
        // left once it has parsed the packet.
        SshFxpOpen2 open = (SshFxpOpen2) SshFxpOpen2.readFrom(in, "UTF-8");
        assertEquals(0, in.available());
        assertTrue(open.getFlags().text() && open.getAccessType().readData());
    }

    @Test
    void nameShowsItsText() {
        // The name bytes appear as text at the start of toString.
        assertTrue(new SftpName2("a b".getBytes(), new SftpFileAttributes2()).toString().startsWith("file name: a b,"));
    }

}
