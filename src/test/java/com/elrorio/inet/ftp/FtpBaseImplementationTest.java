package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.test.FtpTestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FTP engine on its own (no Ftp: events come from the engine, listings use UnixParser)
 * against Apache FtpServer on 127.0.0.1.
 */
public class FtpBaseImplementationTest {

    @TempDir
    File root;

    private FtpTestServer server;
    private FtpBaseImplementation ftp;
    private final List events = Collections.synchronizedList(new ArrayList());

    @BeforeEach
    void start() throws Exception {
        server = FtpTestServer.start(root);
        ftp = new FtpBaseImplementation();
        ftp.setHost("127.0.0.1");
        ftp.setPort(server.getPort());
        ftp.setUser(FtpTestServer.USER);
        ftp.setPassword(FtpTestServer.PASSWORD);
        ftp.setWireEncoding("UTF-8");
        ftp.addListener((FtpListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{FtpListener.class}, (proxy, method, args) -> events.add(method.getName())));
    }

    @AfterEach
    void stop() {
        ftp.disconnect();
        server.stop();
    }

    private static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    private String download(String name, long offset) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ftp.download(out, name, offset, 0);
        return out.toString();
    }

    private static List names(Vector files) {
        List names = new ArrayList();
        for (int i = 0; i < files.size(); i++) {
            names.add(((FtpFile) files.elementAt(i)).getFilename());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    void managesFilesAndDirectories() throws Exception {
        ftp.connect();
        ftp.login();
        assertTrue(ftp.isFeatureSupported("MLST"));
        assertFalse(ftp.isFeatureSupported("XCRC"));
        assertTrue(ftp.getSystemType().startsWith("UNIX"));

        ftp.makeDir("d");
        ftp.setDir("d");
        assertEquals("/d", ftp.getDir());
        ftp.upload(in("hello"), "a.txt", false, 0, 0, false);
        ftp.upload(in(" world"), "a.txt", true, 0, 0, false);
        assertEquals(11, ftp.getFileSize("a.txt"));
        // resume: the first 11 bytes are skipped in the input and on the server (REST + STOR)
        ftp.upload(in("hello world!!"), "a.txt", false, 11, 0, false);
        assertEquals("hello world!!", Files.readString(new File(root, "d/a.txt").toPath()));
        assertEquals("world!!", download("a.txt", 6));
        File uniqueFile = new File(root, ftp.uploadUnique(in("u"), null));
        assertEquals("u", Files.readString(uniqueFile.toPath()));
        String unique = uniqueFile.getName();
        ftp.makeDir("sub");

        Date time = new Date(1700000000000L);
        ftp.setFileTimeStamp("a.txt", time);
        assertEquals(time, ftp.getFileTimeStamp("a.txt"));

        List all = new ArrayList(List.of("a.txt", "sub", unique));
        Collections.sort(all);
        Vector list = ftp.getDirListing("");
        assertEquals(all, names(list));
        for (int i = 0; i < list.size(); i++) {
            FtpFile file = (FtpFile) list.elementAt(i);
            assertEquals(file.getFilename().equals("sub"), file.isDirectory());
            assertEquals(file.getFilename().equals("a.txt") ? 13 : file.isDirectory() ? 0 : 1, file.getFilesize());
        }
        assertEquals(all, names(ftp.getMachineDirListing("")));
        assertEquals(List.of("sub"), names(ftp.getMachineDirListing("", "dir")));
        assertEquals(13, ftp.getMachineFileListing("a.txt").getFilesize());
        Vector nlst = ftp.getNameListing("");
        Collections.sort(nlst);
        assertEquals(all, nlst);

        ftp.renameFile("a.txt", "b.txt");
        ftp.deleteFile(unique);
        assertEquals(List.of("b.txt", "sub"), names(ftp.getDirListing(null)));
        ftp.dirUp();
        ftp.deleteDir("d", true);
        assertFalse(new File(root, "d").exists());
        ftp.disconnect();
        assertFalse(ftp.isConnected());

        for (String event : new String[]{"connected", "commandSent", "responseReceived", "createDir", "changeDir",
                "upload", "download", "progress", "listing", "dataConnection", "renameFile", "deleteFile",
                "deleteDir", "disconnected"}) {
            assertTrue(events.contains(event), event + " missing in " + events);
        }
    }

    @Test
    void transfersInEveryDataConnectionMode() throws Exception {
        ftp.connect();
        ftp.login();
        // passive PASV, passive EPSV, active PORT, active EPRT; the last two deflated (MODE Z)
        for (int mode = 0; mode < 4; mode++) {
            ftp.setPassive(mode < 2);
            ftp.setUseEPSV(mode == 1);
            ftp.setUseEPRT(mode == 3);
            ftp.setCompression(mode >= 2);
            String name = "f" + mode;
            ftp.upload(in("data " + mode), name, false, 0, 0, false);
            assertEquals("data " + mode, download(name, 0));
            assertEquals(List.of(name), ftp.getNameListing(name));
        }
        // streams: closing them ends the transfer and reads its reply
        OutputStream out = ftp.getOutputStream("s", false, 0);
        out.write("stream".getBytes());
        out.close();
        InputStream stream = ftp.getInputStream("s", 2);
        assertEquals("ream", new String(stream.readAllBytes()));
        stream.close();

        // ASCII: CRLF on the wire, the local line separator in the file
        ftp.setTransferMode(FtpBaseImplementation.ASCII);
        ftp.upload(in("a\nb\n"), "t.txt", false, 0, 0, false);
        String eol = System.lineSeparator();
        assertEquals("a" + eol + "b" + eol, download("t.txt", 0));
        ftp.setTransferMode(FtpBaseImplementation.BINARY);
        assertEquals("a" + eol + "b" + eol, download("t.txt", 0));
        // auto: text by the name's extension, the server turning CRLF into its line separator
        ftp.setAuto(true);
        ftp.upload(in("x\r\n"), "auto.txt", false, 0, 0, false);
        ftp.upload(in("x\r\n"), "auto.bin", false, 0, 0, false);
        assertEquals("x" + eol, Files.readString(new File(root, "auto.txt").toPath()));
        assertEquals("x\r\n", Files.readString(new File(root, "auto.bin").toPath()));
    }

    @Test
    void reportsServerErrorsAndGoesOn() throws Exception {
        ftp.setPassword("wrong");
        assertThrows(FtpException.class, () -> {
            ftp.connect();
            ftp.login();
        });
        ftp.disconnect();

        ftp.setPassword(FtpTestServer.PASSWORD);
        ftp.connect();
        ftp.login();
        FtpException e = assertThrows(FtpException.class, () -> download("missing", 0));
        assertTrue(e.getMessage().startsWith("550"), e.getMessage());
        assertThrows(FtpException.class, () -> ftp.getFileSize("missing"));
        assertThrows(FtpException.class, () -> ftp.setDir("missing"));
        assertEquals("/", ftp.getDir());
        // issueCommand checks no reply code
        assertTrue(ftp.issueCommand("XYZ").startsWith("502"));
        assertEquals(502, ftp.getResponseCode());

        ftp.disconnect();
        ftp.setPort(1);
        assertThrows(FtpException.class, () -> ftp.connect());
    }

    @Test
    void connectsAndTransfersThroughAnHttpProxy() throws Exception {
        List tunnels = Collections.synchronizedList(new ArrayList());
        ServerSocket proxy = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, tunnels)).start();
                }
            } catch (Exception e) {
                // closed
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        try {
            ftp.setProxyHost("127.0.0.1", proxy.getLocalPort());
            ftp.setProxyType("HTTP");
            ftp.connect();
            ftp.login();
            ftp.upload(in("via proxy"), "p.txt", false, 0, 0, false);
            assertEquals("via proxy", download("p.txt", 0));
            // the control connection and one data connection a transfer
            assertEquals(3, tunnels.size(), tunnels.toString());
        } finally {
            proxy.close();
        }
    }

    /**
     * An HTTP CONNECT proxy for one connection.
     */
    private static void tunnel(Socket client, List tunnels) {
        try (client) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            String[] target = in.readLine().split(" ")[1].split(":");
            while (!in.readLine().isEmpty()) {
                // headers
            }
            try (Socket out = new Socket(target[0], Integer.parseInt(target[1]))) {
                tunnels.add(target[1]);
                client.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
                Thread up = new Thread(() -> {
                    try {
                        in.transferTo(out.getOutputStream());
                        out.shutdownOutput();
                    } catch (Exception e) {
                        // closed
                    }
                });
                up.start();
                out.getInputStream().transferTo(client.getOutputStream());
                client.shutdownOutput();
                up.join();
            }
        } catch (Exception e) {
            // connection ends
        }
    }
}
