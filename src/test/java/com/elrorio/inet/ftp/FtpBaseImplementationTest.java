package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elrorio.test.FtpTestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FTP engine on its own (no Ftp: listings use UnixParser) against Apache FtpServer on
 * 127.0.0.1, for what the Ftp tests do not reach.
 */
public class FtpBaseImplementationTest {

    @TempDir
    File root;

    private FtpTestServer server;
    private FtpBaseImplementation ftp;

    @BeforeEach
    void start() throws Exception {
        server = FtpTestServer.start(root);
        ftp = new FtpBaseImplementation();
        ftp.setHost("127.0.0.1");
        ftp.setPort(server.getPort());
        ftp.setUser(FtpTestServer.USER);
        ftp.setPassword(FtpTestServer.PASSWORD);
        ftp.setWireEncoding("UTF-8");
    }

    @AfterEach
    void stop() {
        ftp.disconnect();
        server.stop();
    }

    private static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    private String download(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ftp.download(out, name, 0, 0);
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
    void machineListings() throws Exception {
        ftp.connect();
        ftp.login();
        ftp.upload(in("hello"), "a.txt", false, 0, 0, false);
        ftp.makeDir("sub");
        assertEquals(5, ftp.getMachineFileListing("a.txt").getFilesize());
        assertEquals(List.of("sub"), names(ftp.getMachineDirListing("", "dir")));
    }

    @Test
    void resumesUploadFromAStreamThatSkipsShort() throws Exception {
        ftp.connect();
        ftp.login();
        ftp.upload(in("01234"), "r.txt", false, 0, 0, false);
        // skip may skip fewer bytes than asked, here one at a time
        InputStream shortSkips = new FilterInputStream(in("0123456789")) {
            public long skip(long n) throws IOException {
                return super.skip(Math.min(n, 1));
            }
        };
        ftp.upload(shortSkips, "r.txt", false, 5, 0, false);
        assertEquals("0123456789", download("r.txt"));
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
            assertEquals("data " + mode, download(name));
            assertEquals(List.of(name), ftp.getNameListing(name));
        }
        // ASCII: CRLF on the wire, the local line separator in the file
        ftp.setTransferMode(FtpBaseImplementation.ASCII);
        ftp.upload(in("a\nb\n"), "t.txt", false, 0, 0, false);
        String eol = System.lineSeparator();
        assertEquals("a" + eol + "b" + eol, download("t.txt"));
        ftp.setTransferMode(FtpBaseImplementation.BINARY);
        assertEquals("a" + eol + "b" + eol, download("t.txt"));
        // auto: text by the name's extension, the server turning CRLF into its line separator
        ftp.setAuto(true);
        ftp.upload(in("x\r\n"), "auto.txt", false, 0, 0, false);
        ftp.upload(in("x\r\n"), "auto.bin", false, 0, 0, false);
        assertEquals("x" + eol, Files.readString(new File(root, "auto.txt").toPath()));
        assertEquals("x\r\n", Files.readString(new File(root, "auto.bin").toPath()));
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
            assertEquals("via proxy", download("p.txt"));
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
