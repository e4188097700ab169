/*
 * Tests two connectors against an embedded SSH server: SshConnector shares one logged-in client
 * and gives each connection its own channel, while SshStandaloneConnector logs in a new client for
 * each connection. Tests check that closing one connection leaves the others working, that two
 * concurrent opens through one shared channel request get different channels, and that a
 * standalone connection with the sftp subsystem answers an SFTP init and closes its own client.
 * The class timeout runs tests on a separate thread, so a hang fails after 60 seconds.
 */
package com.elrorio.inet.ssh;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.test.SshTestServer;
import com.elrorio.util.IOTools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * SshConnector (one client, a channel per connection) and SshStandaloneConnector (a client per
 * connection) against MINA SSHD.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SshConnectorTest {

    private static SshTestServer server;
    private static ConnectionParameters params;
    private static final User USER = new User(SshTestServer.USER, SshTestServer.PASSWORD);

    @BeforeAll
    static void start(@TempDir File root) throws Exception {
        server = SshTestServer.start(root);
        params = new ConnectionParameters("127.0.0.1", server.getPort());
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * Runs the command on the connection's session channel and reads its output to end of stream.
     */
    private static String exec(Connection connection, String command) throws Exception {
        ((SessionClient) ((SshConnection) connection).getChannel()).execCommand(command);
        return new String(IOTools.readFile(connection.getInputStream()));
    }

    @Test
    void connectorClosesOnlyTheChannelOfAConnection() throws Exception {
        SshConnector connector = new SshConnector(new SshConfiguration(), params, USER, new StraightSessionRequest());
        Connection first = connector.openConnection();
        Connection second = connector.openConnection();
        // Closing one connection closes only its channel; the shared client still serves second.
        first.close();
        assertTrue(first.isClosed());
        assertEquals("two\n", exec(second, "echo two"));
        Connection third = connector.openConnection();
        assertFalse(connector.isClosed());
        // Closing the connector also closes connections still open on it, such as third.
        connector.close();
        assertTrue(connector.isClosed());
        assertTrue(third.isClosed());
    }

    /**
     * A shared session request whose first getChannel gives another thread's execute two seconds
     * to run first.
     */
    private static ChannelRequest slowRequest() {
        // Counts execute calls; a count of 2 means both openers have run their request.
        CountDownLatch executed = new CountDownLatch(2);
        // Only the first getChannel caller waits.
        AtomicBoolean first = new AtomicBoolean(true);
        return new AdaptiveSessionRequest() {
            // synchronized lets the two threads' executes run one after the other on this shared
            // object.
            public synchronized void execute(ConnectionClient client) throws IOException {
                super.execute(client);
                executed.countDown();
            }

            public Channel getChannel() {
                if (first.getAndSet(false)) {
                    try {
                        // Waits until both executes have run, or 2 seconds at most, so the first
                        // caller fetches its channel only after the other thread's request.
                        executed.await(2, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.getChannel();
            }
        };
    }

    @Test
    void parallelOpensGetTheirOwnChannels() throws Exception {
        // Each connector gets its own slow request, shared by its two opens.
        SshConnector shared = new SshConnector(new SshConfiguration(), params, USER, slowRequest());
        SshStandaloneConnector standalone = new SshStandaloneConnector(new SshConfiguration(), params, USER,
            slowRequest());
        for (Connector connector : new Connector[] {shared, standalone}) {
            // The second open runs on another thread while the main thread opens the first.
            CompletableFuture<Connection> other = CompletableFuture.supplyAsync(() -> {
                try {
                    return connector.openConnection();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            Connection one = connector.openConnection();
            // The delayed getChannel must still give each connection a channel of its own.
            assertNotSame(((SshConnection) one).getChannel(), ((SshConnection) other.get()).getChannel());
            one.close();
            other.get().close();
        }
        shared.close();
    }

    @Test
    void standaloneConnectionStartsSftpAndClosesItsClient() throws Exception {
        // Wraps a session request with a request for the sftp subsystem.
        SshStandaloneConnector connector = new SshStandaloneConnector(new SshConfiguration(), params, USER,
            new SubsystemRequest(new AdaptiveSessionRequest(), "sftp", true));
        Connection connection = connector.openConnection();
        // SSH_FXP_INIT version 3, answered by SSH_FXP_VERSION
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        // Length 5 counts the type byte and the 4-byte version that follow.
        out.writeInt(5);
        // Type 1, SSH_FXP_INIT.
        out.writeByte(1);
        out.writeInt(3);
        DataInputStream in = new DataInputStream(connection.getInputStream());
        // Skips the reply length.
        in.readInt();
        // Type 2, SSH_FXP_VERSION.
        assertEquals(2, in.readByte());
        assertEquals(3, in.readInt());

        connection.close();
        // Closing the connection closes the client made for it, while the connector stays open.
        assertTrue(((SshConnection) connection).getConnection().isClosed());
        assertFalse(connector.isClosed());
    }

}
