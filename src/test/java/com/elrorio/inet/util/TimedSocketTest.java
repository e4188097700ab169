/*
 * Tests TimedSocket against a loopback target that sends "hello" and then waits for one line back.
 * It connects directly, then through an HTTP CONNECT proxy and a SOCKS5 proxy that the test builds
 * itself. serve() runs each listener's accept loop on a daemon thread, with one more thread per
 * connection. tunnel() records the requested host:port in the shared proxied field, which the
 * tests compare with the target port. startTarget runs before each test, and stop closes the
 * listeners after it, so their accept loops end.
 */
package com.elrorio.inet.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * TimedSocket against a greeting server on 127.0.0.1, directly and through small HTTP CONNECT and
 * SOCKS5 proxies written here.
 */
class TimedSocketTest {

    /**
     * The work done on one accepted connection; serve closes the socket afterwards, and any
     * exception just ends that connection.
     */
    interface Handler {
        void handle(Socket s) throws Exception;
    }

    /** A port below the ephemeral range that nothing listens on here. */
    private static final int CLOSED_PORT = 1;

    private ServerSocket target;
    private ServerSocket proxy;
    /**
     * Volatile because a proxy connection thread writes it and the test thread reads it.
     */
    private volatile String proxied;

    /** Serves each accepted connection of a 127.0.0.1 listener in its own thread. */
    private static ServerSocket serve(Handler handler) throws IOException {
        // Port 0 lets the system choose a free port, which tests read back with getLocalPort.
        ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> {
                        try (s) {
                            handler.handle(s);
                        } catch (Exception e) {
                            // connection ends
                        }
                    }).start();
                }
            } catch (IOException e) {
                // closed
            }
        });
        // A daemon thread does not keep the JVM alive; closing the ServerSocket makes accept
        // throw, which ends the loop.
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** Connects to host:port, then copies both ways between it and the client. */
    private void tunnel(Socket client, String host, int port, byte[] reply) throws Exception {
        proxied = host + ":" + port;
        try (Socket out = new Socket(host, port)) {
            // The success reply goes out only after the outbound connect works; if that connect
            // throws, the client socket is closed with no reply.
            client.getOutputStream().write(reply);
            Thread up = new Thread(() -> {
                try {
                    client.getInputStream().transferTo(out.getOutputStream());
                } catch (IOException e) {
                    // closed
                }
            });
            up.setDaemon(true);
            up.start();
            // Copies target to client until the target closes; the try block then closes out,
            // which ends the upstream copy thread.
            out.getInputStream().transferTo(client.getOutputStream());
        }
    }

    @BeforeEach
    void startTarget() throws IOException {
        target = serve(s -> {
            s.getOutputStream().write("hello\n".getBytes());
            // Waiting for a line keeps the connection open until the client answers, so the
            // greeting is not cut off by an early close.
            new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
        });
    }

    @AfterEach
    void stop() throws IOException {
        target.close();
        if (proxy != null) {
            proxy.close();
        }
    }

    private static String greeting(Socket s) throws IOException {
        try (s) {
            String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
            // Sending a line lets the target's readLine return, so its handler finishes and closes
            // its end.
            s.getOutputStream().write("bye\n".getBytes());
            return line;
        }
    }

    @Test
    void connectsDirectlyAndReportsARefusedPort() throws Exception {
        assertEquals("hello", greeting(TimedSocket.getSocket("127.0.0.1", target.getLocalPort(), 2000)));
        assertEquals("hello", greeting(TimedSocket.getSocket(InetAddress.getLoopbackAddress(), target.getLocalPort(),
                null, 0, 2000, 8192, 8192)));

        ConnectException e = assertThrows(ConnectException.class,
                () -> TimedSocket.getSocket("127.0.0.1", CLOSED_PORT, 2000));
        assertTrue(e.getMessage().contains("refused"), e.getMessage());
    }

    @Test
    void connectsThroughAnHttpConnectProxy() throws Exception {
        proxy = serve(s -> {
            DataInputStream in = new DataInputStream(s.getInputStream());
            String request = in.readLine();
            while (!in.readLine().isEmpty()) {
                // skip headers
            }
            String[] hostPort = request.split(" ")[1].split(":");
            tunnel(s, hostPort[0], Integer.parseInt(hostPort[1]),
                    "HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
        });
        Socket s = TimedSocket.getSocket("127.0.0.1", target.getLocalPort(), 2000,
                "127.0.0.1", proxy.getLocalPort(), null, null, "HTTP");
        assertEquals("hello", greeting(s));
        assertEquals("127.0.0.1:" + target.getLocalPort(), proxied);

        IOException e = assertThrows(IOException.class, () -> TimedSocket.getSocket("127.0.0.1",
                target.getLocalPort(), 2000, "127.0.0.1", CLOSED_PORT, null, null, "HTTP"));
        assertTrue(e.getMessage().contains("refused"), e.getMessage());
        assertNotNull(e.getCause());
    }

    @Test
    void connectsThroughASocks5ProxyWithAPassword() throws Exception {
        proxy = serve(s -> {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            // Greeting: a version byte, a method count, then that many methods; the reply picks
            // method 2, username/password, whatever was offered.
            in.readUnsignedByte();
            in.readFully(new byte[in.readUnsignedByte()]);
            out.write(new byte[]{5, 2});
            // Skips the subnegotiation version; user and password each follow as a length byte and
            // ASCII bytes.
            in.readUnsignedByte();
            String user = new String(in.readNBytes(in.readUnsignedByte()), StandardCharsets.US_ASCII);
            String password = new String(in.readNBytes(in.readUnsignedByte()), StandardCharsets.US_ASCII);
            boolean ok = user.equals("joe") && password.equals("secret");
            // Status 0 accepts the login and 1 rejects it; after a rejection the handler returns
            // and the connection closes.
            out.write(new byte[]{1, (byte) (ok ? 0 : 1)});
            if (!ok) {
                return;
            }
            // Skips version, command and reserved bytes; address type 1 is four IPv4 bytes, and
            // any other type is read as a length-prefixed name.
            in.readFully(new byte[3]);
            int type = in.readUnsignedByte();
            String host = type == 1 ? InetAddress.getByAddress(in.readNBytes(4)).getHostAddress()
                    : new String(in.readNBytes(in.readUnsignedByte()), StandardCharsets.US_ASCII);
            // Success reply: version 5, status 0, reserved, type 1, then a zero IPv4 address and
            // zero port.
            tunnel(s, host, in.readUnsignedShort(), new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        });
        Socket s = TimedSocket.getSocket("127.0.0.1", target.getLocalPort(), 2000,
                "127.0.0.1", proxy.getLocalPort(), "joe", "secret", "SOCKS5");
        assertEquals("hello", greeting(s));
        assertEquals("127.0.0.1:" + target.getLocalPort(), proxied);

        IOException e = assertThrows(IOException.class, () -> TimedSocket.getSocket("127.0.0.1",
                target.getLocalPort(), 2000, "127.0.0.1", proxy.getLocalPort(), "joe", "wrong", null));
        assertTrue(e.getMessage().contains("fail"), e.getMessage());
    }
}
