package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.test.FtpTestServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpTest
{
    @TempDir
    File root;
    @TempDir
    File local;

    private FtpTestServer server;
    private Ftp ftp;

    @BeforeEach
    void start() throws Exception
    {
        server = FtpTestServer.start(root);
        ftp = new Ftp("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, server.getPort());
        ftp.setLocalDir(local);
    }

    @AfterEach
    void stop()
    {
        ftp.disconnect();
        server.stop();
    }

    private static byte[] bytes(String text)
    {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static void write(File file, String text) throws Exception
    {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes(text));
    }

    private static List names(Enumeration e)
    {
        List names = new ArrayList();
        while (e.hasMoreElements())
        {
            Object o = e.nextElement();
            names.add(o instanceof FtpFile ? ((FtpFile)o).getFilename() : o.toString());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    void connectLogsInAndConnectFalseWaitsForLogin() throws Exception
    {
        ftp.connect(false);
        assertTrue(assertThrows(FtpException.class, () -> ftp.issueCommand("PWD")).getMessage().startsWith("530"));
        ftp.login();
        assertEquals("/", ftp.getDir());
        ftp.disconnect();
        assertFalse(ftp.isConnected());

        ftp.connect();
        assertTrue(ftp.issueCommand("NOOP").startsWith("200"));
        assertThrows(FtpException.class, () -> ftp.issueCommand("NOSUCHCOMMAND"));

        Ftp wrong = new Ftp("127.0.0.1", FtpTestServer.USER, "wrong", server.getPort());
        FtpException ex = assertThrows(FtpException.class, wrong::connect);
        assertTrue(ex.getMessage().startsWith("530"), ex.getMessage());
        wrong.disconnect();
    }

    @Test
    void listings() throws Exception
    {
        write(new File(root, "a.txt"), "12345");
        write(new File(root, "b.log"), "1");
        new File(root, "sub").mkdir();
        ftp.connect();

        Enumeration e = ftp.getDirListing();
        List files = new ArrayList();
        while (e.hasMoreElements())
        {
            files.add(e.nextElement());
        }
        assertEquals(3, files.size());
        for (Object o : files)
        {
            FtpFile file = (FtpFile)o;
            assertEquals(file.getFilename().equals("sub"), file.isDirectory(), file.getFilename());
            if (file.getFilename().equals("a.txt"))
            {
                assertEquals(5, file.getFilesize());
                assertNotNull(ftp.getFtpFileParser().getDateTime(file));
            }
        }
        assertEquals(List.of("a.txt", "b.log", "sub"), names(ftp.getMachineDirListing("")));
        // the filter is a file name pattern, not an MLSD type
        assertEquals(List.of("a.txt"), names(ftp.getMachineDirListing("", "a\\..*")));
        assertEquals(List.of("b.log"), names(ftp.getDirListingRegex(".*log")));
        assertEquals(List.of("a.txt", "b.log", "sub"), names(ftp.getNameListing()));
        String text = ftp.getDirListingAsString();
        assertTrue(text.contains("a.txt") && text.contains("sub"), text);
    }

    @Test
    void uploadAndDownload() throws Exception
    {
        ftp.connect();
        ftp.upload(bytes("hello"), "h.txt");
        ftp.upload(bytes(" world"), "h.txt", true);
        assertEquals("hello world", read(new File(root, "h.txt")));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ftp.download(out, "h.txt");
        assertEquals("hello world", out.toString("ISO-8859-1"));
        assertEquals("hello world", read(ftp.download("h.txt")));
        assertEquals(new File(local, "copy.txt"), ftp.download("copy.txt", "h.txt"));

        File file = new File(local, "up.txt");
        write(file, "local data");
        ftp.upload("up.txt");
        ftp.upload(file, "other.txt");
        assertEquals("local data", read(new File(root, "up.txt")));
        assertEquals("local data", read(new File(root, "other.txt")));
        String unique = ftp.uploadUnique(file);
        assertNotNull(unique);
        assertEquals("local data", read(new File(root, unique)));

        try (OutputStream stream = ftp.getOutputStream("s.txt", 0, false))
        {
            stream.write(bytes("streamed"));
        }
        try (InputStream stream = ftp.getInputStream("s.txt", 3))
        {
            assertEquals("eamed", new String(stream.readAllBytes(), StandardCharsets.ISO_8859_1));
        }

        // a missing remote file fails
        assertThrows(FtpException.class, () -> ftp.download("missing.txt"));
        // the control connection is still in step
        assertEquals("/", ftp.getDir());
    }

    @Test
    void resumeBothWays() throws Exception
    {
        write(new File(root, "r.txt"), "0123456789");
        write(new File(local, "r.txt"), "0123");
        ftp.connect();
        ftp.resumeDownload("r.txt", 4);
        assertEquals("0123456789", read(new File(local, "r.txt")));

        write(new File(local, "u.txt"), "abcdefgh");
        write(new File(root, "u.txt"), "abc");
        ftp.resumeUpload(new File(local, "u.txt"), "u.txt", ftp.getFilesize("u.txt"));
        assertEquals("abcdefgh", read(new File(root, "u.txt")));
    }

    @Test
    void directoryTrees() throws Exception
    {
        File tree = new File(local, "tree");
        write(new File(tree, "a.txt"), "a");
        write(new File(tree, "b.dat"), "bb");
        write(new File(tree, "sub/c.txt"), "ccc");
        write(new File(tree, "sub/deep/d.txt"), "dddd");
        ftp.connect();
        ftp.setDir("/");

        assertThrows(FtpException.class, () -> ftp.uploadDir(new File(local, "nodir")));
        assertFalse(new File(root, "nodir").exists());
        ftp.uploadDir(tree, 1, true, ".txt");
        assertEquals("ccc", read(new File(root, "tree/sub/c.txt")));
        assertFalse(new File(root, "tree/b.dat").exists());
        assertEquals(3, ftp.getRecursiveDirectoryFileCount("tree"));
        assertEquals(8, ftp.getRecursiveDirectorySize("tree"));
        assertEquals(List.of("/tree/a.txt", "/tree/sub/c.txt", "/tree/sub/deep/d.txt"),
                     names(ftp.getRemoteFileList("tree").elements()));
        assertEquals(-1, ftp.getRecursiveDirectoryFileCount("nowhere"));
        assertEquals("/", ftp.getDir());

        // a listing that shows "." and ".." (as "LIST -a" does) must not lead the recursion round
        FtpFileParser unix = ftp.getFtpFileParser();
        ftp.setFtpFileParser(new FtpFileParser()
        {
            public Enumeration parse(BufferedReader in) throws IOException
            {
                Vector files = new Vector();
                for (String name : new String[]{".", ".."})
                {
                    FtpFile dot = new FtpFile(name, name, this);
                    dot.setDirectory(true);
                    files.add(dot);
                }
                files.addAll(Collections.list(unix.parse(in)));
                return files.elements();
            }

            public Date getFileDate(String date) throws ParseException
            {
                return unix.getFileDate(date);
            }

            public Date getDateTime(FtpFile file) throws ParseException
            {
                return unix.getDateTime(file);
            }
        });
        File target = new File(local, "target");
        ftp.setLocalDir(target);
        ftp.downloadDir("tree");
        assertEquals(List.of("a.txt", "sub"), names(new Vector(List.of(new File(target, "tree").list())).elements()));
        assertEquals("dddd", read(new File(target, "tree/sub/deep/d.txt")));

        // two threads, each over its own connection
        File threaded = new File(local, "threaded");
        ftp.setLocalDir(threaded);
        ftp.downloadDir("/tree", 0, true, 2);
        assertEquals("a", read(new File(threaded, "tree/a.txt")));
        assertEquals("dddd", read(new File(threaded, "tree/sub/deep/d.txt")));
        ftp.makeDir("copy");
        ftp.setDir("copy");
        ftp.uploadDir(new File(tree, "sub"), 0, false, null, 2);
        assertEquals("dddd", read(new File(root, "copy/sub/deep/d.txt")));
        assertEquals("ccc", read(new File(root, "copy/sub/c.txt")));
    }

    @Test
    void manageRemoteFiles() throws Exception
    {
        ftp.connect();
        ftp.makeDirRecursive("x/y/z");
        assertTrue(new File(root, "x/y/z").isDirectory());
        ftp.makeDirRecursive("/x/y/w");
        assertTrue(new File(root, "x/y/w").isDirectory());
        assertEquals("/", ftp.getDir());

        ftp.setDir("x");
        ftp.upload(bytes("1"), "one.txt");
        ftp.upload(bytes("2"), "two.txt");
        ftp.upload(bytes("3"), "three.log");
        ftp.renameFile("one.txt", "uno.txt");
        assertTrue(new File(root, "x/uno.txt").exists());
        ftp.mdelete("t*.txt");
        assertFalse(new File(root, "x/two.txt").exists());
        assertTrue(new File(root, "x/three.log").exists());
        ftp.deleteFile("uno.txt");
        assertFalse(new File(root, "x/uno.txt").exists());
        ftp.setDirUp();
        assertEquals("/", ftp.getDir());

        ftp.makeDir("empty");
        ftp.deleteDir("empty");
        assertFalse(new File(root, "empty").exists());
        assertThrows(FtpException.class, () -> ftp.deleteDir("x"));
        ftp.deleteDir("x", true);
        assertFalse(new File(root, "x").exists());
    }

    @Test
    void sizeTimestampsAndModes() throws Exception
    {
        ftp.connect();
        ftp.upload(bytes("a\r\nb\r\n"), "bin.txt");
        assertEquals(6, ftp.getFilesize("bin.txt"));
        assertEquals(-1, ftp.getFilesize("missing.txt"));
        ftp.setErrorOnSizeCommand(true);
        assertThrows(FtpException.class, () -> ftp.getFilesize("missing.txt"));

        Date date = new Date(1500000000000L);
        ftp.setFileTimestamp("bin.txt", date);
        assertEquals(date, ftp.getFileTimestamp("bin.txt"));
        assertEquals(date.getTime(), new File(root, "bin.txt").lastModified());

        ftp.setAscii();
        assertEquals(FtpBaseImplementation.ASCII, ftp.getMode());
        ftp.upload(bytes("a\r\nb\r\n"), "ascii.txt");
        assertEquals("a\nb\n", read(new File(root, "ascii.txt")));
        ftp.setBinary();
        assertEquals("a\r\nb\r\n", read(new File(root, "bin.txt")));
    }

    @Test
    void activeAndPassiveDataConnections() throws Exception
    {
        write(new File(root, "p.txt"), "data");
        ftp.connect();
        ftp.setPassive(false);
        assertEquals("data", read(ftp.download("p.txt")));
        ftp.upload(bytes("active"), "a.txt");
        assertEquals("active", read(new File(root, "a.txt")));
        ftp.setPassive(true);
        ftp.setUseEPSV(true);
        assertEquals(List.of("a.txt", "p.txt"), names(ftp.getNameListing()));
    }

    @Test
    void checksums() throws Exception
    {
        File file = new File(local, "c.txt");
        write(file, "checksum me");
        write(new File(root, "c.txt"), "checksum me");
        write(new File(root, "d.txt"), "something else");
        ftp.connect();
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes("checksum me"))),
                     ftp.getLocalChecksum(file));
        assertEquals(ftp.getLocalChecksum(file), ftp.getRemoteFileChecksum("c.txt").toLowerCase());
        ftp.checksum(file, "c.txt");
        assertThrows(FtpException.class, () -> ftp.checksum(file, "d.txt"));
    }
}
