/*
 * Logs in to an embedded SSH server through SshConfiguration with each authentication request type
 * and shows a login worked by opening a session. login keeps the configuration's default request
 * when given null. The start callback stores the MINA SshServer in sshd so the last test can see
 * the server's active sessions.
 */
package com.elrorio.inet.ssh.authentication.requests;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.RequestFailureException;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.test.SshTestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logins through SshConfiguration with each authentication request against MINA SSHD.
 */
class AuthenticationRequestsTest {

    /**
     * Filled once by the start callback, then read from the tests.
     */
    private static final AtomicReference<SshServer> sshd = new AtomicReference<>();
    private static SshTestServer server;

    @BeforeAll
    static void start(@TempDir File root) throws Exception {
        server = SshTestServer.start(root, sshd::set);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static ConnectionClient login(AuthenticationRequest request, User user) throws IOException {
        SshConfiguration config = new SshConfiguration();
        // null keeps the configuration's default authentication request.
        if (request != null) {
            config.setAuthenticationRequest(request);
        }
        return config.createConnectionClient(new ConnectionParameters("127.0.0.1", server.getPort()), user);
    }

    /** Opens a session to show the login is usable, then closes the client. */
    private static void assertLoggedIn(ConnectionClient client) throws IOException {
        // Window and packet sizes of 32768 for the session, closed at once.
        client.openSession(32768, 32768).close();
        client.close();
        assertTrue(client.isClosed());
    }

    @Test
    void passwordIsTheDefaultWithoutKey() throws Exception {
        assertLoggedIn(login(null, new User(SshTestServer.USER, SshTestServer.PASSWORD)));
    }

    @Test
    void keyboardInteractiveAnswersThePromptFromTheConsole() throws Exception {
        // The console streams are swapped for the test and restored in finally so later tests see
        // the real ones.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream((SshTestServer.PASSWORD + "\n").getBytes()));
        System.setOut(new PrintStream(console));
        try {
            // The user's own password is "unused", so the login can only succeed with the line
            // typed on the console.
            assertLoggedIn(login(new ConsoleKBIRequest(), new User(SshTestServer.USER, "unused")));
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // The prompt printed to the console must mention Password.
        assertTrue(console.toString().contains("Password"), console.toString());
    }

    @Test
    void noneIsRefusedWithTheMethodsThatCanContinue() {
        RequestFailureException e = assertThrows(RequestFailureException.class,
            () -> login(new NoneRequest(), new User(SshTestServer.USER, SshTestServer.PASSWORD)));
        // The failure lists the methods that may continue, which must include password.
        assertTrue(Arrays.asList(e.getAuthenticationList()).contains("password"));
    }

    @Test
    void successiveRequestsRunInTurnAndTheLastDecides() throws Exception {
        // A fresh RSA key the server does not know, so public-key login with it fails.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair unknownKey = generator.generateKeyPair();
        User user = new User(SshTestServer.USER, SshTestServer.PASSWORD, unknownKey);

        // The none request is refused, then the password request logs in.
        SuccessiveRequest successive = new SuccessiveRequest();
        successive.addRequest(new NoneRequest());
        successive.addRequest(new PasswordRequest());
        assertLoggedIn(login(successive, user));

        // The public-key attempt fails with the unknown key, then the password attempt logs in.
        SuccessiveAttemptRequest attempts = new SuccessiveAttemptRequest();
        attempts.addRequest(new PublicKeyRequest());
        attempts.addRequest(new PasswordRequest());
        assertLoggedIn(login(attempts, user));
        // with the key alone, the default request fails as the key does
        assertThrows(AuthenticationException.class, () -> login(null, user));
    }

    @Test
    void wrongPasswordFailsAndClosesTheTransport() throws Exception {
        assertThrows(AuthenticationException.class,
            () -> login(null, new User(SshTestServer.USER, "wrong")));
        // The server closes its session asynchronously, so poll up to 5 seconds for it to go.
        long end = System.currentTimeMillis() + 5000;
        while (!sshd.get().getActiveSessions().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, sshd.get().getActiveSessions().size());
    }

}
