/*
 * Uploads and downloads files and directory trees with Scp against a local SSH server, checking
 * contents, modification times and the events Scp reports. One server, rooted in a static
 * temporary folder, serves the whole class. Each test gets a new Scp with time preservation on and
 * a listener that writes events into a string list. The last two tests bypass Scp: peer replays a
 * fixed server side of the scp exchange, so a request can be fed a stream that is malformed or cut
 * short.
 */
package com.elrorio.inet.scp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.scp.events.ScpEventListener;
import com.elrorio.inet.scp.events.ScpFileDownloadedEvent;
import com.elrorio.inet.scp.events.ScpFileUploadedEvent;
import com.elrorio.inet.scp.events.ScpTransferProgressEvent;
import com.elrorio.inet.ssh.AdaptiveSessionRequest;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.inet.ssh.SshStandaloneConnector;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.test.SshTestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scp and its requests against Apache MINA SSHD with scp enabled.
 */
class ScpTest {

    /**
     * Epoch milliseconds that make a whole number of seconds, so a time carried only to the second
     * still compares equal; TIME + 5000 below keeps that.
     */
    static final long TIME = 1000000000000L;

    /**
     * Static so that the server started once in startServer and every test share one folder; files
     * from earlier tests stay in it.
     */
    @TempDir
    static File root;
    static SshTestServer server;

    @TempDir
    File local;
    Scp scp;
    /**
     * A synchronized list, filled by Scp's listener and, in shortDownloadIsNotComplete, by the
     * request's own listener.
     */
    List events = new Vector();

    @BeforeAll
    static void startServer() throws Exception {
        server = SshTestServer.start(root);
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    static ConnectionParameters params() {
        return new ConnectionParameters("127.0.0.1", server.getPort());
    }

    static User user() {
        return new User(SshTestServer.USER, SshTestServer.PASSWORD);
    }

    @BeforeEach
    void createScp() {
        scp = new Scp(new SshConfiguration(), params(), user());
        scp.setPreserveTime(true);
        scp.addScpEventListener(new ScpEventListener() {
            public void download(ScpFileDownloadedEvent e) {
                events.add("down " + e.getFilename() + " " + e.getSize());
            }

            public void upload(ScpFileUploadedEvent e) {
                events.add("up " + e.getFilename() + " " + e.getSize());
            }

            public void progress(ScpTransferProgressEvent e) {
                // only the last progress event of a file is kept
                String last = "progress " + e.getMode() + " " + e.getFilename() + " ";
                // Only the last entry is compared, so a progress entry is replaced just when the
                // previous event was progress for the same mode and file. Example: 40000/100000
                // and then 100000/100000 for up.txt leave only the second.
                if (!events.isEmpty() && ((String) events.get(events.size() - 1)).startsWith(last)) {
                    events.remove(events.size() - 1);
                }
                events.add(last + e.getTransferredBytes() + "/" + e.getSize());
            }
        });
    }

    @Test
    void fileRoundTripWithTimes() throws Exception {
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps, so the bytes cycle 0 to 127 and -128 to -1 across all 100000, and
            // any shifted or dropped block changes the content.
            data[i] = (byte) i;
        }
        File src = new File(local, "a.txt");
        Files.write(src.toPath(), data);
        src.setLastModified(TIME);

        scp.uploadFile(src, "", "up.txt");
        File remote = new File(root, "up.txt");
        assertArrayEquals(data, Files.readAllBytes(remote.toPath()));
        assertEquals(TIME, remote.lastModified());

        // Moving the remote time 5 seconds on shows that the download takes its time from the
        // server rather than keeping the upload's.
        remote.setLastModified(TIME + 5000);
        File back = new File(local, "back.txt");
        scp.downloadFile("", "up.txt", back);
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
        assertEquals(TIME + 5000, back.lastModified());
        // Mode 0 marks upload progress and mode 1 download progress; each file ends with one
        // collapsed progress entry, followed by its up or down event.
        assertEquals(List.of("progress 0 up.txt 100000/100000", "up up.txt 100000",
                "progress 1 up.txt 100000/100000", "down up.txt 100000"), events);
    }

    @Test
    void treeRoundTripWithTimes() throws Exception {
        File tree = new File(local, "t");
        // Names with spaces check that they survive the exchange without being split.
        File sub = new File(tree, "my dir");
        sub.mkdirs();
        Files.write(new File(sub, "my file.txt").toPath(), "x".getBytes());
        Files.write(new File(tree, "b.txt").toPath(), "yz".getBytes());

        scp.uploadDirectory(tree, "", "tree");
        assertEquals("x", new String(Files.readAllBytes(new File(root, "tree/my dir/my file.txt").toPath())));
        assertEquals("yz", new String(Files.readAllBytes(new File(root, "tree/b.txt").toPath())));
        assertTrue(events.contains("up my file.txt 1") && events.contains("up b.txt 2"));

        // the directory's time holds after its children are written
        new File(root, "tree/my dir").setLastModified(TIME);
        File out = new File(local, "out");
        out.mkdir();
        events.clear();
        // The tree lands under out as out/tree, named after the remote directory.
        scp.downloadDirectory("", "tree", out);
        File downSub = new File(out, "tree/my dir");
        assertEquals("x", new String(Files.readAllBytes(new File(downSub, "my file.txt").toPath())));
        assertEquals(TIME, downSub.lastModified());
        assertTrue(events.contains("down my file.txt 1") && events.contains("down b.txt 2"));
    }

    @Test
    void missingFileFailsWithServerMessage() {
        IOException e = assertThrows(IOException.class,
                () -> scp.downloadFile("", "missing.txt", new File(local, "m")));
        // The message must carry the server's error text, which names the file.
        assertTrue(e.getMessage().contains("missing.txt"), e.getMessage());
    }

    /**
     * A real connection whose scp exchange reads the given server side and drops what is sent.
     */
    static SshConnection peer(String serverSide) throws Exception {
        // A real login supplies the connection and channel objects; only their streams are
        // replaced.
        SshConnection real = (SshConnection) new SshStandaloneConnector(new SshConfiguration(), params(), user(),
                new AdaptiveSessionRequest()).openConnection();
        InputStream in = new ByteArrayInputStream(serverSide.getBytes());
        // Reads come from the canned bytes and writes are dropped, so nothing the request sends
        // can change the exchange.
        return new SshConnection(real.getConnection(), real.getChannel(), true) {
            public InputStream getInputStream() {
                return in;
            }

            public OutputStream getOutputStream() {
                return OutputStream.nullOutputStream();
            }
        };
    }

    @Test
    void moreDirEndsThanDirsStayInTarget() throws Exception {
        File out = new File(local, "out");
        out.mkdir();
        DownloadDirectoryRequest request = new RequestFactory().getDownloadDirectoryRequest();
        request.setRemotePath("");
        request.setRemoteName("d");
        request.setLocalDir(out);
        // The listener does nothing; only the exception and the files on disk are checked.
        request.setListener(new TransferListener() {
            public void dataUploaded(String file, long done, long size) {
            }

            public void dataDownloaded(String file, long done, long size) {
            }

            public void uploadCompleted(String file, long size, long time) {
            }

            public void downloadCompleted(String file, long size, long time) {
            }
        });
        IOException e = assertThrows(IOException.class,
                () -> request.execute(peer("D0755 0 d\nE\nE\nC0644 1 x.txt\ny\0")));
        assertEquals("no dir to leave", e.getMessage());
        // d was created before the error, and x.txt appears neither in it nor one level above out,
        // in the test's own folder.
        assertTrue(new File(out, "d").isDirectory());
        assertTrue(!new File(local, "x.txt").exists());
    }

    @Test
    void shortDownloadIsNotComplete() throws Exception {
        // the server's side of the exchange, cut after 3 of 10 bytes
        SshConnection cut = peer("C0644 10 a.txt\nabc");
        DownloadFileRequest request = new RequestFactory().getDownloadFileRequest();
        request.setRemotePath("");
        request.setRemoteName("a.txt");
        request.setOutput(new ByteArrayOutputStream());
        request.setListener(new TransferListener() {
            public void dataUploaded(String file, long done, long size) {
            }

            public void dataDownloaded(String file, long done, long size) {
            }

            public void uploadCompleted(String file, long size, long time) {
            }

            public void downloadCompleted(String file, long size, long time) {
                events.add(file);
            }
        });
        // The header promises 10 bytes, but the stream ends after abc, so reading the rest hits
        // end of stream.
        assertThrows(EOFException.class, () -> request.execute(cut));
        // downloadCompleted never ran, so a cut-off file is not reported as done.
        assertTrue(events.isEmpty());
    }

}
