/*
 * Starts one embedded SSH server over a JUnit temporary directory for the whole class, so "/" on
 * the SFTP side is that directory and each remote change can be checked with plain java.io.File
 * calls. Each test opens its own SftpClient through config and connect and closes it in a finally
 * block. fileJobs runs the main chain for protocol versions 3 and 4: stat, read, mkdir, write,
 * random access, listing, rename, permissions, links and delete. The remaining tests cover
 * recursive delete over symbolic links, handshakes the server refuses, the flags of a v4 stat
 * request read from the packet log, and how an exception for a reply that is not a status is
 * mapped.
 */
package com.elrorio.inet.sftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileInputStream;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileOutputStream;
import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.test.SshTestServer;
import com.elrorio.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * SftpClient, SftpFile and the streams over SftpConfiguration.createClient against Apache MINA SSHD,
 * with protocol versions 3 and 4.
 */
class SftpClientTest {

    @TempDir
    static File root;
    static SshTestServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = SshTestServer.start(root);
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * For 3 the configuration keeps its default target version, which fileJobs shows negotiates
     * version 3 with this server; any other value is set explicitly.
     */
    static SftpConfiguration config(int version) {
        SftpConfiguration config = new SftpConfiguration();
        if (version != 3) {
            config.setTargetClientVersion(version);
        }
        return config;
    }

    /**
     * Logs in over loopback to the test server's port with its fixed user and password.
     */
    static SftpClient connect(SftpConfiguration config) throws SftpException {
        return config.createClient(new ConnectionParameters("127.0.0.1", server.getPort()),
                new User(SshTestServer.USER, SshTestServer.PASSWORD));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @ParameterizedTest
    @ValueSource(ints = {3, 4})
    void fileJobs(int version) throws Exception {
        File dirLocal = new File(root, "v" + version);
        File a = new File(root, "a" + version + ".txt");
        Files.write(a.toPath(), "hello".getBytes("UTF-8"));
        // Set in milliseconds; the check at 91 expects 1000000000, so the client reports the time
        // in seconds (1000000000000 / 1000).
        a.setLastModified(1000000000000L);
        SftpClient client = connect(config(version));
        try {
            assertEquals(version, client.getVersion());
            // The session starts at the server root, so "." resolves to "/".
            assertEquals("/", client.realPath("."));

            // stat: v4 asks for the times too
            JFile file = client.getFile("/" + a.getName());
            assertEquals(5, file.getFilesize());
            assertEquals(1000000000L, file.getModificationTime());
            assertFalse(file.isDirectory());
            assertEquals("/", file.getParentFile().getPath());
            try (InputStream in = new JFileInputStream(file)) {
                assertEquals("hello", new String(in.readAllBytes(), "UTF-8"));
            }

            // mkdir and writing use the attributes of the version
            JFile dir = client.getFile("/" + dirLocal.getName());
            dir.createNewDirectory();
            assertTrue(dir.isDirectory() && dirLocal.isDirectory());
            JFile b = client.getFile(dir, "b.txt");
            try (OutputStream out = new JFileOutputStream(b)) {
                out.write("world!".getBytes("UTF-8"));
            }
            assertEquals("world!", read(new File(dirLocal, "b.txt")));
            JFileOpenFlags flags = new JFileOpenFlags();
            flags.setOpenExisting(true);
            JAcl.Mask mask = new JAcl.Mask();
            mask.setReadData(true);
            mask.setWriteData(true);
            // Opens the existing b.txt for reading and writing data, without creating or
            // truncating it.
            JRandomAccessFile raf = b.getRandomAccessFile(flags, mask);
            try {
                // Trace: the file holds "world!" (6 bytes); writing '?' at offset 5 gives
                // "world?", and reading from offset 1 into a 10-byte buffer stops at end of file
                // after 5 bytes, "orld?".
                raf.setFilePointer(5);
                raf.write('?');
                raf.setFilePointer(1);
                byte[] buf = new byte[10];
                assertEquals(5, raf.read(buf));
                assertEquals("orld?", new String(buf, 0, 5, "UTF-8"));
            } finally {
                raf.close();
            }

            JFile[] list = dir.listFiles();
            assertEquals(1, list.length);
            assertEquals("b.txt", list[0].getFilename());

            JFile c = client.getFile(dir, "c.txt");
            b.renameTo(c);
            // The contents seen under the new name show that the random-access write reached the
            // file.
            assertEquals("world?", read(new File(dirLocal, "c.txt")));
            c.setPermissions(new JFilePermissions("-rw-------"));
            assertEquals(PosixFilePermissions.fromString("rw-------"),
                    Files.getPosixFilePermissions(new File(dirLocal, "c.txt").toPath()));

            // a link made through JFile, read back
            JFile link = client.getFile(dir, "link");
            link.createNewLink(c);
            assertTrue(Files.isSymbolicLink(new File(dirLocal, "link").toPath()));
            // The link is read back to the same path that was passed to createNewLink.
            assertEquals(c.getPath(), link.getLinkTarget().getPath());

            // The link and c are deleted first so that the directory is empty when it is removed.
            link.delete();
            c.delete();
            dir.delete();
            assertFalse(dirLocal.exists());
            // A status for a missing path is mapped to the not-found subclass.
            assertThrows(SftpFileNotFoundException.class, () -> client.remove("/missing.txt"));
        } finally {
            client.close();
        }
    }

    /**
     * Both links in tree point to keep, which holds f.txt.
     */
    @Test
    void deleteRecursiveRemovesLinksWithoutFollowingThem() throws Exception {
        File keep = new File(root, "keep");
        keep.mkdir();
        Files.write(new File(keep, "f.txt").toPath(), new byte[1]);
        File tree = new File(root, "tree");
        tree.mkdir();
        Files.createSymbolicLink(new File(tree, "lib").toPath(), keep.toPath());
        Files.createSymbolicLink(new File(tree, "x.d").toPath(), keep.toPath());
        SftpClient client = connect(config(3));
        try {
            // isDirectory follows the link to keep, yet deleteRecursive below must remove the link
            // itself and leave keep/f.txt in place.
            assertTrue(client.getFile("/tree/x.d").isDirectory());
            client.getFile("/tree").deleteRecursive();
        } finally {
            client.close();
        }
        assertFalse(tree.exists());
        assertTrue(new File(keep, "f.txt").exists());
    }

    @Test
    void failedHandshakeKeepsItsMessage() {
        // The server answers INIT 0 (FsecureClient), 1 and 2 with a status instead of a version.
        for (int i = 0; i <= 2; i++) {
            // Copies i into an effectively final local for the lambda.
            int version = i;
            SftpException e = assertThrows(SftpException.class, () -> connect(config(version)));
            assertEquals("unexpected server response", e.getMessage());
        }
    }

    @Test
    void v4StatAsksForTheTimes() throws Exception {
        // This server sends the times unasked, so the request is read from the packet log.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        SftpConfiguration config = config(4);
        // INFO makes the client log its packets into the captured stream.
        config.setLoggerLevel(Logger.Level.INFO);
        config.setLoggerStream(new PrintStream(log, true));
        SftpClient client = connect(config);
        client.stat("/");
        client.close();
        // The log is passed as the failure message so a mismatch shows what was sent.
        assertTrue(log.toString().contains("SSH_FXP_STAT, path: /, flags: bd"), log.toString());
    }

    @Test
    void nonStatusReplyIsNotMapped() {
        // The reply is a handle rather than a status, so getException has nothing to map and
        // returns the same instance.
        RequestException re = new RequestException(new SshFxpRemove("/x"), new SshFxpHandle(new byte[1]));
        assertSame(re, SftpExceptionFactory.getException(re, "/x"));
    }

}
