/*
 * Runs SftpTransfer's FileTransfer calls against an embedded SSH server started once per class on
 * a static root. Before each test a new transfer is built from SshParameters, given a per-test
 * local directory and a listener proxy, and connected; it is disconnected after. The proxy records
 * each callback name, adding the remote path plus file name for download and upload events. This
 * lets tests assert which files each event referred to. Results are checked by reading the server
 * root directly, and each test keeps to its own remote subdirectory.
 */
package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpFileNotFoundException;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.test.SshTestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FileTransfer calls through SftpTransfer against Apache MINA SSHD, with the Sftp events reaching a
 * FileTransferListener.
 */
class SftpTransferTest {

    @TempDir
    static File root;
    static SshTestServer server;

    @TempDir
    File local;
    SftpTransfer ft;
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
        ft = new SftpTransfer(new SshParameters("127.0.0.1", server.getPort(), SshTestServer.USER, SshTestServer.PASSWORD));
        ft.setLocalDir(local);
        // records each FileTransferListener callback as "name:path+file"
        ft.addFileTransferListener((FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{FileTransferListener.class}, (proxy, method, args) -> {
                    // Every listener callback takes a single event argument, and only download and
                    // upload events contribute a location.
                    Object e = args[0];
                    String where = e instanceof FileTransferDownloadEvent ? ((FileTransferDownloadEvent) e).getPath()
                            + ((FileTransferDownloadEvent) e).getFilename()
                            : e instanceof FileTransferUploadEvent ? ((FileTransferUploadEvent) e).getPath()
                            + ((FileTransferUploadEvent) e).getFilename() : "";
                    events.add(method.getName() + (where.isEmpty() ? "" : ":" + where));
                    return null;
                }));
        ft.connect();
    }

    @AfterEach
    void disconnect() throws Exception {
        // Disconnects unconditionally, including after a test whose last connect attempt failed.
        ft.disconnect();
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    private static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }

    private static FileTransferRemoteFile find(Enumeration listing, String name) {
        for (Object o : Collections.list(listing)) {
            if (((FileTransferRemoteFile) o).getFilename().equals(name)) {
                return (FileTransferRemoteFile) o;
            }
        }
        return null;
    }

    @Test
    void sessionSettingsAndWhatSftpLacks() throws Exception {
        assertTrue(ft.isConnected());
        assertInstanceOf(Sftp.class, ft.getImplementation());
        // Turning auto off is accepted. Turning it on throws.
        ft.setAuto(false);
        assertThrows(FileTransferException.class, () -> ft.setAuto(true));

        // no passive mode, proxy, unique names or threads in SFTP
        ft.setPassive(true);
        assertFalse(ft.getPassive());
        ft.setProxyHost("127.0.0.1", 1);
        ft.setProxyType("SOCKS5");
        ft.setProxyAuthentication("u", "p");
        ft.clearProxySettings();
        ft.abortDownloadThreads();
        ft.abortUploadThreads();
        assertThrows(FileTransferException.class, () -> ft.uploadUnique("a.txt"));
        assertThrows(FileTransferException.class, () -> ft.uploadUnique(new File(local, "a.txt")));
        assertThrows(FileTransferException.class, () -> ft.uploadUnique(InputStream.nullInputStream(), "a.txt"));

        // local directory
        write(new File(local, "l.txt"), "l");
        // makeLocalDir returns the new directory inside the local directory. The listing then
        // holds l.txt and sub, 2 entries.
        assertEquals(new File(local, "sub"), ft.makeLocalDir("sub"));
        assertEquals(2, Collections.list(ft.getLocalDirListing()).size());

        // an interrupted transfer fails until reset
        ft.interrupt();
        assertTrue(ft.interrupted());
        assertThrows(FileTransferException.class, () -> ft.upload("l.txt"));
        ft.reset();
        ft.upload("l.txt");

        // open as the jsftp "open" command does: host and port, then connect
        ft.disconnect();
        assertFalse(ft.isConnected());
        ft.setHostname("127.0.0.1");
        ft.setPort(server.getPort());
        ft.setUsername(SshTestServer.USER);
        ft.setPassword(SshTestServer.PASSWORD);
        ft.connect();
        // Exact list and order: connected from setup, then progress and upload from the one
        // successful upload, then this disconnect and reconnect. The refused upload and the local
        // directory calls add no events.
        assertEquals(List.of("connected", "progress", "upload:/l.txt", "disconnected", "connected"), events);
    }

    @Test
    void remoteFileSystemAndListings() throws Exception {
        ft.makeDirRecursive("fs/a/b");
        assertTrue(new File(root, "fs/a/b").isDirectory());
        ft.setDir("fs");
        assertEquals("/fs", ft.getDir());
        ft.makeDir("c");
        ft.upload("hello".getBytes(), "f.txt");
        ft.renameFile("f.txt", "g.txt");
        assertEquals(5, ft.getFilesize("g.txt"));
        Date date = new Date(1500000000000L);
        ft.setFileTimestamp("g.txt", date);
        assertEquals(date, ft.getFileTimestamp("g.txt"));
        ft.upload("abc".getBytes(), "a/b/h.txt");
        // Lists files only, recursively, as absolute remote paths. The directories a, a/b and the
        // empty c are left out.
        assertEquals(Set.of("/fs/g.txt", "/fs/a/b/h.txt"), new HashSet(ft.getRemoteFileList("/fs")));
        assertEquals(2, ft.getRecursiveDirectoryFileCount("/fs"));
        // 5 bytes of "hello" plus 3 bytes of "abc" give 8. A missing directory gives -1 for both
        // totals.
        assertEquals(8, ft.getRecursiveDirectorySize("/fs"));
        assertEquals(-1, ft.getRecursiveDirectoryFileCount("/none"));
        assertEquals(-1, ft.getRecursiveDirectorySize("/none"));
        // The link is created after the totals, so it is not counted in them.
        Files.createSymbolicLink(new File(root, "fs/link").toPath(), Paths.get("g.txt"));

        FileTransferRemoteFile g = find(ft.getDirListing(), "g.txt");
        assertEquals(List.of(5L, false, false, date), List.of(g.getFilesize(), g.isDirectory(), g.isLink(), g.getFileDate()));
        assertTrue(find(ft.getDirListing(), "a").isDirectory());
        FileTransferRemoteFile link = find(ft.getDirListing(), "link");
        assertTrue(link.isLink());
        // endsWith accepts the target whether it is reported as g.txt or as a longer path ending
        // in it.
        assertTrue(link.getLinkTarget().endsWith("g.txt"), link.getLinkTarget());
        Enumeration filtered = ft.getDirListing("g\\..*");
        assertEquals("g.txt", ((FileTransferRemoteFile) filtered.nextElement()).getFilename());
        assertFalse(filtered.hasMoreElements());
        assertTrue(ft.getDirListingAsString().contains("g.txt"));
        // Directory a holds only b, so its listing text ends with that name.
        assertTrue(ft.getDirListingAsString("a").endsWith(" b"));
        // The four names are g.txt, a, c and link.
        assertEquals(4, Collections.list(ft.getNameListing()).size());
        assertEquals(List.of("b"), Collections.list(ft.getNameListing("a")));

        ft.mdelete("l*");
        // NOFOLLOW_LINKS checks the link itself; following it would find g.txt, which still
        // exists. The pattern "l*" matches only link.
        assertFalse(Files.exists(new File(root, "fs/link").toPath(), LinkOption.NOFOLLOW_LINKS));
        ft.deleteFile("g.txt");
        ft.deleteDir("c");
        ft.setDirUp();
        assertEquals("/", ft.getDir());
        // The true flag removes fs with the a/b/h.txt still inside it.
        ft.deleteDir("fs", true);
        assertFalse(new File(root, "fs").exists());
        assertTrue(events.containsAll(List.of("createDir", "changeDir", "renameFile", "deleteFile", "deleteDir")),
                events.toString());
    }

    @Test
    void transfers() throws Exception {
        ft.makeDir("up");
        ft.setDir("up");
        File one = write(new File(local, "one.txt"), "one");
        ft.upload(one);
        // two.txt grows as "one", then "one" appended from the File, then from the local name,
        // then "more", giving "oneoneonemore". one.txt gets the same treatment with two appends,
        // giving "oneoneone".
        ft.upload("one.txt", "two.txt");
        ft.upload(one, "two.txt", true);
        ft.upload("one.txt", "two.txt", true);
        ft.upload("more".getBytes(), "two.txt", true);
        assertEquals("oneoneonemore", read(new File(root, "up/two.txt")));
        ft.upload(one, true);
        ft.upload("one.txt", true);
        ft.upload(one, "three.txt");
        assertEquals("oneoneone", read(new File(root, "up/one.txt")));

        // resume an upload from an offset, a download from an offset
        write(new File(root, "up/part.txt"), "01234");
        // Both resumeUpload forms, by File and by name, send bytes from offset 5 onto the remote
        // "01234".
        ft.resumeUpload(write(new File(local, "part.txt"), "0123456789"), 5);
        assertEquals("0123456789", read(new File(root, "up/part.txt")));
        write(new File(root, "up/part.txt"), "01234");
        ft.resumeUpload("part.txt", 5);
        assertEquals("0123456789", read(new File(root, "up/part.txt")));
        write(new File(local, "got.txt"), "0123");
        ft.resumeDownload("got.txt", "part.txt", 4);
        assertEquals("0123456789", read(new File(local, "got.txt")));
        write(new File(local, "part.txt"), "012");
        // With a single name, the local and remote file share it, and the 3 local bytes "012" are
        // kept.
        ft.resumeDownload("part.txt", 3);
        assertEquals("0123456789", read(new File(local, "part.txt")));

        assertEquals("oneoneonemore", read(ft.download("two.txt")));
        assertEquals("one", read(ft.download(new File(local, "copy.txt").getPath(), "three.txt")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ft.download(out, "three.txt");
        assertEquals("one", out.toString());
        try (InputStream in = ft.getInputStream("part.txt", 3)) {
            assertEquals("3456789", new String(in.readAllBytes()));
        }
        // Writes "streamed", appends "+", then overwrites from offset 2 without append, so the 't'
        // becomes 'R': "stReamed+".
        try (OutputStream os = ft.getOutputStream("stream.txt", 0, false)) {
            os.write("streamed".getBytes());
        }
        try (OutputStream os = ft.getOutputStream("stream.txt", 0, true)) {
            os.write("+".getBytes());
        }
        try (OutputStream os = ft.getOutputStream("stream.txt", 2, false)) {
            os.write("R".getBytes());
        }
        assertEquals("stReamed+", read(new File(root, "up/stream.txt")));

        // several files by wildcard or by name, and directory trees both ways
        File m = new File(local, "m");
        write(new File(m, "m1.dat"), "1");
        write(new File(m, "m2.dat"), "2");
        write(new File(m, "m3.txt"), "3");
        ft.setLocalDir(m);
        ft.mupload("*.dat");
        // Names can also be passed to mupload and mdownload as an Enumeration.
        ft.mupload(new Vector(List.of("m3.txt")).elements());
        ft.upload(".txt", m);
        assertTrue(new File(root, "up/m2.dat").isFile() && new File(root, "up/m3.txt").isFile());
        File back = new File(local, "back");
        back.mkdirs();
        ft.setLocalDir(back);
        ft.mdownload("m*.dat");
        ft.mdownload(new Vector(List.of("m3.txt")).elements());
        assertEquals(List.of("2", "3"), List.of(read(new File(back, "m2.dat")), read(new File(back, "m3.txt"))));

        write(new File(local, "tree/t.txt"), "t");
        write(new File(local, "tree/deep/d.dat"), "d");
        // Several uploadDir and downloadDir overloads run over the same tree. The checks below
        // only confirm that the deep file arrives each way.
        ft.uploadDir(new File(local, "tree"));
        ft.uploadDir(new File(local, "tree"), ".dat");
        ft.uploadDir(new File(local, "tree"), 1, true, null);
        ft.uploadDir(new File(local, "tree"), 1, true, null, 4);
        assertEquals("d", read(new File(root, "up/tree/deep/d.dat")));
        // Downloads into back, which is still the local directory.
        ft.downloadDir("tree");
        ft.downloadDir("tree", 1, true);
        ft.downloadDir("tree", 1, true, 4);
        assertEquals("d", read(new File(back, "tree/deep/d.dat")));

        // Event locations are the absolute remote path followed by the file name.
        assertTrue(events.containsAll(List.of("upload:/up/one.txt", "download:/up/two.txt", "progress",
                "upload:/up/tree/deep/d.dat", "download:/up/tree/deep/d.dat")), events.toString());
    }

    @Test
    void failuresCarryTheSftpException() throws Exception {
        FileTransferException e = assertThrows(FileTransferException.class, () -> ft.download("missing.txt"));
        // The underlying SftpFileNotFoundException is kept as the cause, and the message names the
        // file.
        assertInstanceOf(SftpFileNotFoundException.class, e.getCause());
        assertTrue(e.getMessage().contains("missing.txt"), e.getMessage());
        assertThrows(FileTransferException.class, () -> ft.setDir("no/such/dir"));
        assertThrows(FileTransferException.class, () -> ft.getFilesize("missing.txt"));
        assertThrows(FileTransferException.class, () -> ft.upload("missing.txt"));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // After the port is changed to one where nothing listens, connect fails and the session
        // reports itself not connected.
        ft.setPort(closedPort);
        assertThrows(FileTransferException.class, ft::connect);
        assertFalse(ft.isConnected());
    }
}
