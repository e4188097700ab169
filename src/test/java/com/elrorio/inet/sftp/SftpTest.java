/*
 * Tests the high-level Sftp API against an embedded SSH server whose root directory is shared by
 * the class, while each test gets a fresh connection and its own local temp directory. A dynamic
 * proxy implements SftpListener and appends the single argument of every callback to events;
 * kinds() turns that list into a short string of event names that tests compare. Tests cover
 * directory navigation and listings, transfers and resumes under versions 3 and 4, ASCII line-end
 * conversion, and tree and wildcard transfers. The connection opened in connect is closed in
 * disconnect after each test, even when the test already disconnected.
 */
package com.elrorio.inet.sftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.test.SshTestServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The Sftp client API against Apache MINA SSHD, with events reaching an SftpListener.
 */
class SftpTest {

    @TempDir
    static File root;
    static SshTestServer server;

    /**
     * A new local directory per test, set as the Sftp local directory in connect.
     */
    @TempDir
    File local;
    Sftp sftp;
    /** The SftpEvents received, in order. */
    List events = new Vector();

    @BeforeAll
    static void startServer() throws Exception {
        server = SshTestServer.start(root);
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    @BeforeEach
    void connect() throws Exception {
        sftp = new Sftp(new SshParameters("127.0.0.1", server.getPort(), SshTestServer.USER, SshTestServer.PASSWORD));
        sftp.setLocalDir(local);
        // Whatever listener method is called, the handler records its first argument, so every
        // event type lands in events in call order.
        sftp.addSftpListener((SftpListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SftpListener.class}, (proxy, method, args) -> events.add(args[0])));
        sftp.connect();
    }

    @AfterEach
    void disconnect() {
        sftp.disconnect();
    }

    /**
     * Creates missing parent directories first and returns the file so it can be passed straight
     * to upload.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    private static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }

    /**
     * Strips "Sftp" and "Event" from each class name, e.g. SftpUploadEvent becomes "Upload",
     * joined by spaces with the trailing space trimmed.
     */
    private String kinds() {
        StringBuilder buf = new StringBuilder();
        for (Object e : events) {
            buf.append(e.getClass().getSimpleName().replace("Sftp", "").replace("Event", "")).append(' ');
        }
        return buf.toString().trim();
    }

    @Test
    void sessionAndDirectories() throws Exception {
        assertTrue(sftp.isConnected());
        assertEquals("/", sftp.getDir());
        // Creates d, e and f one by one, which gives the three CreateDir events expected at 324.
        sftp.makeDirRecursive("d/e/f");
        assertTrue(new File(root, "d/e/f").isDirectory());
        sftp.setDir("d/e");
        assertEquals("/d/e", sftp.getDir());
        sftp.setDirUp();
        assertEquals("/d", sftp.getDir());
        write(new File(root, "d/x.txt"), "x");
        assertThrows(SftpFileNotFoundException.class, () -> sftp.setDir("nowhere"));
        // A regular file is not a directory, so changing into it fails with the general exception.
        assertThrows(SftpException.class, () -> sftp.setDir("x.txt"));

        // a directory is listed whole, a wildcard filters the working directory
        assertEquals(List.of("f"), Collections.list(sftp.getNameListing("e")));
        // The working directory /d holds e and x.txt, so only x.txt matches.
        assertEquals(List.of("x.txt"), Collections.list(sftp.getNameListing("*.txt")));
        String listing = sftp.getDirListingAsString();
        // (?s) lets .* span lines; the entry must show size 1, a date and time, then the name
        // x.txt.
        assertTrue(listing.matches("(?s).* 1 [A-Z][a-z]{2} \\d\\d \\d{4} \\d\\d:\\d\\d x\\.txt.*"), listing);

        sftp.renameFile("x.txt", "e/y.txt");
        assertTrue(new File(root, "d/e/y.txt").isFile());
        sftp.deleteFile("e/y.txt");
        sftp.deleteDir("e/f");
        // Without the recursive flag /d cannot be removed while it still holds e.
        assertThrows(SftpException.class, () -> sftp.deleteDir("/d", false));
        sftp.setDir("/");
        sftp.deleteDir("d", true);
        assertFalse(new File(root, "d").exists());
        // The tree is gone, so a second recursive delete reports not found.
        assertThrows(SftpFileNotFoundException.class, () -> sftp.deleteDir("d", true));

        sftp.disconnect();
        assertFalse(sftp.isConnected());
        assertThrows(SftpException.class, () -> sftp.getDir());
        // A second disconnect throws nothing and adds no second Disconnected event.
        sftp.disconnect();
        // Only successful calls add events: failed setDir and deleteDir calls add none, setDir and
        // setDirUp give one ChangeDir each, and the three listing calls give one Listing.
        assertEquals("Connected CreateDir CreateDir CreateDir ChangeDir ChangeDir Listing "
                + "RenameFile DeleteFile DeleteDir ChangeDir DeleteDir Disconnected", kinds());

        // After the disconnect a wrong password makes the next login fail; disconnect in
        // @AfterEach still runs on the closed session.
        sftp.setPassword("wrong");
        assertThrows(SftpAuthenticationException.class, () -> sftp.connect());
    }

    @ParameterizedTest
    @ValueSource(ints = {3, 4})
    void fileTransfers(int version) throws Exception {
        // The version is set before the second connect call, so the session used below is the one
        // opened with it.
        sftp.getConfiguration().setTargetClientVersion(version);
        sftp.connect();
        sftp.makeDir("t" + version);
        sftp.setDir("t" + version);
        File remote = new File(root, "t" + version + "/a.txt");
        // Drops the events so far so that only the transfer events are checked.
        events.clear();

        // With 4-byte blocks the 10-byte file goes in blocks of 4, 4 and 2, hence three Progress
        // events before the Upload event.
        sftp.setBlockTransferSize(4);
        sftp.upload(write(new File(local, "a.txt"), "0123456789"));
        assertEquals("0123456789", read(remote));
        SftpUploadEvent up = (SftpUploadEvent) events.get(events.size() - 1);
        assertEquals("a.txt", up.getFilename());
        assertEquals("/t" + version + "/", up.getPath());
        assertEquals(10, up.getFilesize());
        SftpProgressEvent last = (SftpProgressEvent) events.get(events.size() - 2);
        // The last progress event carries the running total (10), the size of its own block (2)
        // and the file size (10).
        assertEquals(List.of(SftpProgressEvent.UPLOAD, 10L, 2L, 10L),
                List.of(last.getMode(), last.getBytes(), last.getReadBytes(), last.getTotalBytes()));
        assertEquals("Progress Progress Progress Upload", kinds());

        // Both calls append: 10 + 10 + 2 = 22 bytes.
        sftp.upload(new File(local, "a.txt"), "a.txt", true);
        sftp.upload("ab".getBytes(), "a.txt", true);
        assertEquals("01234567890123456789ab", read(remote));
        assertEquals(22, sftp.getFilesize("a.txt"));

        // resume an upload into the remote file, a download into the local file
        write(remote, "01234");
        // The remote file is cut to "01234"; resuming at offset 5 sends local bytes 5 to 9,
        // "56789".
        sftp.resumeUpload(new File(local, "a.txt"), "a.txt", 5);
        assertEquals("0123456789", read(remote));
        write(new File(local, "b.txt"), "012");
        // b.txt holds "012", so resuming at 3 adds "3456789" from the remote file.
        sftp.resumeDownload("b.txt", "a.txt", 3);
        assertEquals("0123456789", read(new File(local, "b.txt")));
        assertEquals("0123456789", read(sftp.download("a.txt")));
        SftpDownloadEvent down = (SftpDownloadEvent) events.get(events.size() - 1);
        assertEquals(List.of("a.txt", "/t" + version + "/", 10L), List.of(down.getFilename(), down.getPath(), down.getFilesize()));

        // A whole number of seconds (1500000000000 ms), so it survives a round trip through a time
        // kept in seconds.
        Date date = new Date(1500000000000L);
        sftp.setFileTimestamp("a.txt", date);
        assertEquals(date, sftp.getFileTimestamp("a.txt"));
        // Setting the timestamp leaves the size unchanged.
        assertEquals(10, sftp.getFilesize("a.txt"));

        // a missing remote file fails before a local file is made
        assertThrows(SftpFileNotFoundException.class, () -> sftp.download("missing.txt"));
        // No empty local file is left behind after the failed download.
        assertFalse(new File(local, "missing.txt").exists());
        assertThrows(SftpException.class, () -> sftp.upload(new File(local, "missing.txt")));
    }

    @Test
    void asciiModeConvertsLineEnds() throws Exception {
        sftp.setAscii();
        // On upload every LF, CR LF and lone CR becomes this terminator.
        sftp.setLineTerminator("\r\n");
        // one-byte blocks split the CR LF pair
        sftp.setBlockTransferSize(1);
        // With 1-byte blocks the CR and LF of "b\r\n" arrive apart, yet they must still yield a
        // single CR LF, not two.
        sftp.upload(write(new File(local, "text.txt"), "a\nb\r\nc\rd"));
        assertEquals("a\r\nb\r\nc\r\nd", read(new File(root, "text.txt")));
        sftp.setBlockTransferSize(8192);
        String nl = System.lineSeparator();
        // An ASCII download writes the platform line separator at each line end.
        assertEquals("a" + nl + "b" + nl + "c" + nl + "d", read(sftp.download("copy.txt", "text.txt")));
        sftp.setBinary();
        // In binary mode the bytes come back as stored.
        assertEquals("a\r\nb\r\nc\r\nd", read(sftp.download("text.txt")));
    }

    @Test
    void manyFilesAndTrees() throws Exception {
        write(new File(local, "tree/t.txt"), "t");
        write(new File(local, "tree/deep/d.txt"), "d");
        write(new File(local, "tree/deep/skip.dat"), "s");
        // Only files ending in .txt are uploaded, so skip.dat stays local while the tree is kept.
        sftp.uploadDir(new File(local, "tree"), ".txt");
        assertEquals("d", read(new File(root, "tree/deep/d.txt")));
        assertFalse(new File(root, "tree/deep/skip.dat").exists());
        assertEquals(2, sftp.getRemoteFileList("tree").size());

        File back = new File(local, "back");
        sftp.setLocalDir(back);
        // Recreates the remote tree under the new local directory back.
        sftp.downloadDir("tree");
        assertEquals("d", read(new File(back, "tree/deep/d.txt")));

        sftp.setDir("tree");
        // Files matched in the subdirectory land directly in the local directory, not under deep.
        sftp.mdownload("deep/*.txt");
        assertEquals("d", read(new File(back, "d.txt")));
        write(new File(back, "m1.dat"), "1");
        write(new File(back, "m2.dat"), "2");
        // "?" matches one character, so m1.dat and m2.dat are uploaded from the local directory
        // back.
        sftp.mupload("m?.dat");
        assertEquals("2", read(new File(root, "tree/m2.dat")));
        sftp.mdelete("*.dat");
        assertFalse(new File(root, "tree/m1.dat").exists() || new File(root, "tree/m2.dat").exists());
        // mdelete removes only the matching files, not directories.
        assertTrue(new File(root, "tree/deep").isDirectory());
    }
}
