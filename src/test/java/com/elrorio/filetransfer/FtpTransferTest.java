/*
 * Runs FtpTransfer's FileTransfer calls against an embedded FTP server that is started once for
 * the class on a static temporary root. Before each test, open builds a transfer bound to a
 * per-test local directory, with a listener proxy that appends each callback's name to events, and
 * connect logs it in. Tests check results on the server side by reading files under root directly.
 * Because root is shared by every test, each test works in its own subdirectory (fs, ls, up).
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.test.FtpTestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FileTransfer calls through FtpTransfer against Apache FtpServer.
 */
class FtpTransferTest {

    /**
     * One directory serves all tests of the class as the server root, so anything a test leaves
     * there stays visible to later tests.
     */
    @TempDir
    static File root;
    static FtpTestServer server;

    @TempDir
    File local;
    FtpTransfer ft;
    /**
     * A new list for each test instance, so the event checks see only callbacks from the current
     * test.
     */
    List events = new Vector();

    @BeforeAll
    static void startServer() throws Exception {
        server = FtpTestServer.start(root);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void connect() throws Exception {
        ft = open();
        ft.connect();
    }

    @AfterEach
    void disconnect() throws Exception {
        // Some tests have already disconnected by this point, so disconnect is called only while
        // still connected.
        if (ft.isConnected()) {
            ft.disconnect();
        }
    }

    /**
     * Returns an unconnected transfer. listings uses it to open a second session next to the one
     * from connect.
     */
    private FtpTransfer open() {
        FtpTransfer transfer = new FtpTransfer("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, server.getPort());
        transfer.setLocalDir(local);
        // records the name of each FileTransferListener callback
        transfer.addFileTransferListener((FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{FileTransferListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        return transfer;
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    private static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }

    /**
     * Drains the enumeration and returns the first entry whose name matches exactly, or null. A
     * caller that then dereferences the result fails on a missing entry.
     */
    private static FileTransferRemoteFile find(Enumeration listing, String name) {
        for (Object o : Collections.list(listing)) {
            if (((FileTransferRemoteFile) o).getFilename().equals(name)) {
                return (FileTransferRemoteFile) o;
            }
        }
        return null;
    }

    @Test
    void sessionSettingsAndConnectionEvents() throws Exception {
        assertTrue(ft.isConnected());
        assertEquals("127.0.0.1", ft.getHostname());
        assertEquals(server.getPort(), ft.getPort());
        assertEquals(FtpTestServer.USER, ft.getUsername());
        assertInstanceOf(Ftp.class, ft.getImplementation());

        ft.setAscii();
        int ascii = ft.getMode();
        ft.setBinary();
        // Checks only that ASCII and binary give different mode values, not what those values are.
        assertTrue(ascii != ft.getMode());

        // active mode (PORT) lists as passive mode does
        write(new File(root, "session.txt"), "abc");
        ft.setPassive(false);
        assertFalse(ft.getPassive());
        assertTrue(Collections.list(ft.getNameListing()).toString().contains("session.txt"));
        ft.setPassive(true);
        assertTrue(Collections.list(ft.getNameListing()).toString().contains("session.txt"));

        ft.disconnect();
        assertFalse(ft.isConnected());
        // containsAll checks which callbacks occurred, not their order or how many times each
        // came.
        assertTrue(events.containsAll(List.of("connected", "commandSent", "responseReceived", "disconnected")), events.toString());
    }

    @Test
    void remoteFileSystem() throws Exception {
        ft.makeDirRecursive("fs/a/b");
        assertTrue(new File(root, "fs/a/b").isDirectory());
        ft.setDir("fs");
        // The server reports the working directory as a path from its root.
        assertEquals("/fs", ft.getDir());
        ft.makeDir("c");
        assertTrue(new File(root, "fs/c").isDirectory());

        ft.upload("hello".getBytes(), "f.txt");
        ft.renameFile("f.txt", "g.txt");
        assertTrue(new File(root, "fs/g.txt").isFile());
        // "hello" is 5 bytes.
        assertEquals(5, ft.getFilesize("g.txt"));

        // The value has no millisecond part (1500000000000 % 1000 == 0), so both the read-back
        // date and the server file's lastModified can compare equal to it.
        Date date = new Date(1500000000000L);
        ft.setFileTimestamp("g.txt", date);
        assertEquals(date, ft.getFileTimestamp("g.txt"));
        assertEquals(date.getTime(), new File(root, "fs/g.txt").lastModified());

        write(new File(root, "fs/x.tmp"), "x");
        write(new File(root, "fs/y.tmp"), "y");
        ft.mdelete("*.tmp");
        assertFalse(new File(root, "fs/x.tmp").exists() || new File(root, "fs/y.tmp").exists());
        ft.deleteFile("g.txt");
        assertFalse(new File(root, "fs/g.txt").exists());
        ft.deleteDir("c");
        assertFalse(new File(root, "fs/c").exists());

        ft.setDirUp();
        assertEquals("/", ft.getDir());
        // The true flag removes fs even though fs/a/b still exists inside it.
        ft.deleteDir("fs", true);
        assertFalse(new File(root, "fs").exists());

        assertTrue(events.containsAll(List.of("createDir", "changeDir", "renameFile", "deleteFile", "deleteDir")),
                events.toString());
    }

    @Test
    void listings() throws Exception {
        write(new File(root, "ls/a.txt"), "abc");
        write(new File(root, "ls/sub/b.txt"), "12345");
        new File(root, "ls/a.txt").setLastModified(1500000000000L);
        ft.setDir("ls");

        // the server announces MLST, so connect() chose the machine listing; connect(true) the LIST one
        FtpTransfer plain = open();
        plain.connect(true);
        plain.setDir("ls");
        // Both sessions, one on each listing format, must parse the same size, type and date for
        // the entries.
        for (FtpTransfer transfer : new FtpTransfer[]{ft, plain}) {
            FileTransferRemoteFile a = find(transfer.getDirListing(), "a.txt");
            assertEquals(3, a.getFilesize());
            assertFalse(a.isDirectory() || a.isLink());
            assertNotNull(a.getFileDate());
            FileTransferRemoteFile sub = find(transfer.getDirListing(), "sub");
            assertTrue(sub.isDirectory());

            // The regex a\..* matches "a.txt" but not "sub", so exactly one entry remains.
            Enumeration filtered = transfer.getDirListing("a\\..*");
            assertEquals("a.txt", ((FileTransferRemoteFile) filtered.nextElement()).getFilename());
            assertFalse(filtered.hasMoreElements());
        }
        plain.disconnect();

        assertTrue(ft.getDirListingAsString().contains("a.txt"));
        List names = Collections.list(ft.getNameListing());
        assertTrue(names.toString().contains("a.txt") && names.toString().contains("sub"), names.toString());
        // Counts the files a.txt and sub/b.txt, 2 in all, with sizes 3 + 5 = 8. getRemoteFileList
        // also lists just those two files, without the directory.
        assertEquals(2, ft.getRecursiveDirectoryFileCount("/ls"));
        assertEquals(8, ft.getRecursiveDirectorySize("/ls"));
        assertEquals(2, ft.getRemoteFileList("/ls").size());
    }

    @Test
    void transfers() throws Exception {
        ft.makeDir("up");
        ft.setDir("up");
        File one = write(new File(local, "one.txt"), "one");
        // Builds two.txt as "one" (upload by local name), then "one" appended from the File, then
        // the "more" bytes appended, which gives "oneonemore".
        ft.upload(one);
        ft.upload("one.txt", "two.txt");
        ft.upload(one, "two.txt", true);
        ft.upload("more".getBytes(), "two.txt", true);
        assertEquals("oneonemore", read(new File(root, "up/two.txt")));
        String unique = ft.uploadUnique(one);
        // the server names the file by its path from the root
        assertEquals("one", read(new File(root, unique)));

        // resume an upload from an offset, a download from an offset
        write(new File(root, "up/part.txt"), "01234");
        // The server holds 5 bytes, so resuming at offset 5 sends only "56789" of the 10-byte
        // local file.
        ft.resumeUpload(write(new File(local, "part.txt"), "0123456789"), 5);
        assertEquals("0123456789", read(new File(root, "up/part.txt")));
        write(new File(local, "got.txt"), "0123");
        // The local copy already has 4 bytes, "0123", so the download from offset 4 adds "456789".
        ft.resumeDownload("got.txt", "part.txt", 4);
        assertEquals("0123456789", read(new File(local, "got.txt")));

        assertEquals("oneonemore", read(ft.download("two.txt")));
        // Downloading again returns the same local path, named after the remote file inside the
        // local directory.
        assertEquals(new File(local, "two.txt"), ft.download("two.txt"));
        assertEquals("one", read(ft.download(new File(local, "copy.txt").getPath(), "one.txt")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ft.download(out, "one.txt");
        assertEquals("one", out.toString());

        // Offset 3 skips "012" of "0123456789".
        try (InputStream in = ft.getInputStream("part.txt", 3)) {
            assertEquals("3456789", new String(in.readAllBytes()));
        }
        // Each stream is closed and then followed by reset before this session issues its next
        // command.
        ft.reset();
        try (OutputStream os = ft.getOutputStream("stream.txt", 0, false)) {
            os.write("streamed".getBytes());
        }
        ft.reset();
        assertEquals("streamed", read(new File(root, "up/stream.txt")));

        // several files by wildcard, and directory trees both ways
        write(new File(local, "m/m1.dat"), "1");
        write(new File(local, "m/m2.dat"), "2");
        // mupload takes its files from the local directory. mdownload later uses the local
        // directory as the destination.
        ft.setLocalDir(new File(local, "m"));
        ft.mupload("*.dat");
        assertTrue(new File(root, "up/m1.dat").isFile() && new File(root, "up/m2.dat").isFile());
        File back = new File(local, "back");
        back.mkdirs();
        ft.setLocalDir(back);
        // m*.dat matches the m1.dat and m2.dat that were uploaded into up just before.
        ft.mdownload("m*.dat");
        assertEquals("2", read(new File(back, "m2.dat")));

        write(new File(local, "tree/t.txt"), "t");
        write(new File(local, "tree/deep/d.txt"), "d");
        ft.setLocalDir(local);
        // The tree is recreated under the current remote directory, up, deep subdirectory
        // included.
        ft.uploadDir(new File(local, "tree"));
        assertEquals("d", read(new File(root, "up/tree/deep/d.txt")));
        ft.setLocalDir(back);
        ft.downloadDir("tree");
        assertEquals("d", read(new File(back, "tree/deep/d.txt")));

        assertTrue(events.containsAll(List.of("upload", "download", "progress")), events.toString());
    }

    @Test
    void failuresCarryTheirCause() throws Exception {
        FileTransferException e = assertThrows(FileTransferException.class, () -> ft.download("missing.txt"));
        // The server's 550 reply for the missing file appears in the exception message.
        assertTrue(e.getMessage().contains("550"), e.getMessage());
        assertThrows(FileTransferException.class, () -> ft.setDir("no/such/dir"));
        // By default a failed size query returns -1. After setErrorOnSizeCommand(true) the same
        // query throws.
        assertEquals(-1, ft.getFilesize("missing.txt"));
        ft.setErrorOnSizeCommand(true);
        assertThrows(FileTransferException.class, () -> ft.getFilesize("missing.txt"));

        int closedPort;
        // Binds an ephemeral port and closes it at once, so nothing listens there and connect is
        // refused. The exception must carry that underlying cause.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        FtpTransfer refused = new FtpTransfer("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, closedPort);
        e = assertThrows(FileTransferException.class, refused::connect);
        assertNotNull(e.getCause());

        FtpTransfer wrong = new FtpTransfer("127.0.0.1", FtpTestServer.USER, "wrong", server.getPort());
        assertThrows(FileTransferException.class, wrong::connect);
        // Disconnecting after a failed login must not throw.
        wrong.disconnect();
    }
}
