/*
 * Opens channels on a ConnectionClient logged in to an embedded SSH server before each test and
 * closed after it. An echo server on loopback is started once; its accept loop gives each socket
 * to pump, which copies the socket's input back to its output on a daemon thread and closes the
 * socket at end of input. Tests cover command output, local and remote port forwarding
 * round-tripping 300000 bytes through that echo server, a refused X11 open, and writing and
 * reading back a channel open confirmation.
 */
package com.elrorio.inet.ssh.connection;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.connection.channels.X11Client;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.test.SshTestServer;
import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Channels of a ConnectionClient against MINA SSHD: a command, local and remote port forwarding to
 * an echo server on 127.0.0.1.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ConnectionClientTest {

    private static SshTestServer server;
    private static ServerSocket echo;
    private ConnectionClient client;

    @BeforeAll
    static void start(@TempDir File root) throws Exception {
        server = SshTestServer.start(root);
        // Port 0 picks a free port; backlog 10, bound to loopback only.
        echo = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = echo.accept();
                    pump(s.getInputStream(), s.getOutputStream(), s);
                }
            } catch (Exception e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @AfterAll
    static void stop() throws Exception {
        echo.close();
        server.stop();
    }

    @BeforeEach
    void login() throws Exception {
        client = new SshConfiguration().createConnectionClient(new ConnectionParameters("127.0.0.1", server.getPort()),
            new User(SshTestServer.USER, SshTestServer.PASSWORD));
    }

    @AfterEach
    void logout() {
        client.close();
    }

    /** Copies in to out in a new thread, then closes done. */
    private static void pump(InputStream in, OutputStream out, Closeable done) {
        // done is closed only after a normal end of input; an exception leaves it as is.
        Thread t = new Thread(() -> {
            try {
                in.transferTo(out);
                done.close();
            } catch (Exception e) {
                // one side closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Sends more than a window through the streams and reads it back. */
    private static void assertEchoes(InputStream in, OutputStream out, Closeable done) throws Exception {
        // 300000 bytes is more than the 131072-byte window of the forwarding channel, and seed 1
        // makes the data the same on every run.
        byte[] data = new byte[300000];
        new Random(1).nextBytes(data);
        // Writes from a separate thread while this thread reads, so neither side blocks the other;
        // closing done after the last byte ends the stream.
        pump(new ByteArrayInputStream(data), out, done);
        assertArrayEquals(data, IOTools.read(new byte[data.length], in));
    }

    @Test
    void execCommandGivesItsOutput() throws Exception {
        SessionClient session = client.openSession(131072, 32768);
        session.execCommand("echo hello");
        // readFile reads until the channel reports end of output.
        assertEquals("hello\n", new String(IOTools.readFile(session.getInputStream())));
        // Closing the client also closes its open session.
        client.close();
        assertTrue(session.isClosed());
    }

    @Test
    void localPortForwarding() throws Exception {
        Channel channel = client.openRemoteConnection(131072, 32768, new ConnectionParameters("127.0.0.1", echo.getLocalPort()),
            new ConnectionParameters("127.0.0.1", 0));
        // Closing the channel's output stream after the data marks the end of what is sent.
        assertEchoes(channel.getInputStream(), channel.getOutputStream(), channel.getOutputStream());
        channel.close();
        assertTrue(channel.isClosed());
    }

    @Test
    void remotePortForwarding() throws Exception {
        int port;
        // Binds and releases a port to learn a free one for the server to listen on.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        RemotePort remote = client.openRemotePort(InetAddress.getLoopbackAddress(), port);
        // Asking again for the same address and port returns the existing RemotePort.
        assertSame(remote, client.openRemotePort(InetAddress.getLoopbackAddress(), port));
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // The channel the server opens for the socket connected above.
            Channel channel = remote.accept();
            Socket target = new Socket(InetAddress.getLoopbackAddress(), echo.getLocalPort());
            // Bridges the forwarded channel to the echo server in both directions; at the end the
            // target's output is shut down and the channel's output stream closed.
            pump(channel.getInputStream(), target.getOutputStream(), target::shutdownOutput);
            pump(target.getInputStream(), channel.getOutputStream(), channel.getOutputStream());
            // the server ends the channel when the socket half-closes, so it stays open
            assertEchoes(socket.getInputStream(), socket.getOutputStream(), () -> { });
        }
    }

    @Test
    void x11ClientSendsItsOpenRequest() {
        // the server opens x11 channels, so it refuses one from the client
        assertThrows(OpenFailureException.class, () -> new X11Client(client.getNextChannelId(), 32768, 32768,
            new ConnectionParameters("127.0.0.1", 6000), client));
    }

    @Test
    void openConfirmationKeepsItsData() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Arguments 1 to 4 and the data {5, 6}; the third, 3, is read back as the initial window
        // size.
        new SshMsgChannelOpenConfirmation(1, 2, 3, 4, new byte[]{5, 6}).writeTo(out);
        byte[] payload = out.toByteArray();
        // Parsing starts after the type byte of the written payload.
        SshMsgChannelOpenConfirmation read = SshMsgChannelOpenConfirmation.readFrom(
            new ByteArrayInputStream(payload, 1, payload.length - 1));
        assertEquals(3, read.getInitialWindowSize());
        assertArrayEquals(new byte[]{5, 6}, read.getData());
    }

}
