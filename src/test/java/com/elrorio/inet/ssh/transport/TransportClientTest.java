package com.elrorio.inet.ssh.transport;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.test.SshTestServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.apache.sshd.common.future.KeyExchangeFuture;
import org.apache.sshd.common.kex.KexState;
import org.apache.sshd.common.session.helpers.AbstractSession;
import org.apache.sshd.server.SshServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Key exchange and the ssh-userauth service request against the in-process server.
 */
class TransportClientTest {

    @TempDir
    static File root;

    static SshTestServer server;
    static SshServer sshd;

    @BeforeAll
    static void start() throws Exception {
        server = SshTestServer.start(root, s -> sshd = s);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static TransportClient connect(TransportConfiguration config) throws Exception {
        return new TransportClient(new ConnectionParameters("127.0.0.1", server.getPort()), config);
    }

    private static void requestUserauth(TransportClient transport) {
        ServiceRequest request = new ServiceRequest();
        request.setServiceName("ssh-userauth");
        request.setSession(transport);
        request.run();
        assertNull(request.getError());
    }

    /**
     * The MAC and compression are chosen by removing the others, which must not leave a removed
     * name in front of the offered list.
     */
    @ParameterizedTest
    @CsvSource({"aes256-cbc, hmac-sha1, hmac-md5, none, zlib", "aes128-cbc, hmac-md5, hmac-sha1, zlib, none",
            "blowfish-cbc, hmac-sha1, hmac-md5, zlib, none", "3des-cbc, hmac-md5, hmac-sha1, none, zlib"})
    void keyExchangeAndServiceRequest(String cipher, String mac, String otherMac, String compression, String otherCompression) throws Exception {
        TransportConfiguration config = new TransportConfiguration();
        AlgorithmFactory factory = config.getAlgorithmFactory();
        factory.setPrefferedCipher(cipher);
        factory.removeMac(otherMac);
        factory.removeCompression(otherCompression);
        TransportClient transport = connect(config);
        try {
            requestUserauth(transport);
            AlgorithmSuite suite = transport.getCurrentSuite();
            assertEquals(cipher + " " + cipher + " " + mac + " " + mac + " " + compression + " " + compression,
                    suite.getClientServerCipher() + " " + suite.getServerClientCipher() + " " + suite.getClientServerMac() + " "
                            + suite.getServerClientMac() + " " + suite.getClientServerCompr() + " " + suite.getServerClientCompr());
            assertTrue(transport.getServerVersion().toString().startsWith("SSH-2.0-"));
        } finally {
            transport.close();
        }
    }

    /**
     * The 2048-bit group is offered first; once it is removed, the 1024-bit group is used.
     */
    @Test
    void keyExchangeGroups() throws Exception {
        TransportConfiguration config = new TransportConfiguration();
        for (String kex : new String[]{"diffie-hellman-group14-sha1", "diffie-hellman-group1-sha1"}) {
            TransportClient transport = connect(config);
            try {
                requestUserauth(transport);
                assertEquals(kex, transport.getCurrentSuite().getKeyExchange());
            } finally {
                transport.close();
            }
            config.getAlgorithmFactory().removeKeyExchange(kex);
        }
    }

    /**
     * The server's KEXINIT reaches the client while it waits for the service accept.
     */
    @Test
    void serverStartedRekey() throws Exception {
        TransportClient transport = connect(new TransportConfiguration());
        try {
            transport.getSocket().setSoTimeout(10000);
            byte[] sessionId = transport.getSessionId();
            AbstractSession session = (AbstractSession) sshd.getActiveSessions().stream()
                    .filter(s -> ((InetSocketAddress) s.getRemoteAddress()).getPort() == transport.getSocket().getLocalPort())
                    .findFirst().get();
            // the server may still be taking in the client's NEWKEYS; until then reExchangeKeys starts nothing
            for (int i = 0; (i < 100) && (session.getKexState() != KexState.DONE); i++)
                Thread.sleep(20);
            assertEquals(KexState.DONE, session.getKexState());
            KeyExchangeFuture rekey = session.reExchangeKeys();
            requestUserauth(transport);
            assertTrue(rekey.verify(10000).isDone());
            assertArrayEquals(sessionId, transport.getSessionId());
        } finally {
            transport.close();
        }
    }

    @Test
    void refusedHostKeyOrNoCommonAlgorithmFails() {
        TransportConfiguration refusing = new TransportConfiguration();
        refusing.setHostKeyVerifier((address, key) -> false);
        assertThrows(InvalidHostKeyException.class, () -> connect(refusing));

        TransportConfiguration uncommon = new TransportConfiguration();
        AlgorithmFactory factory = uncommon.getAlgorithmFactory();
        factory.addCipher("twofish-cbc", "Blowfish/CBC/NoPadding", 16);
        for (String cipher : new String[]{"aes256-cbc", "aes128-cbc", "blowfish-cbc", "3des-cbc"})
            factory.removeCipher(cipher);
        TransportException e = assertThrows(TransportException.class, () -> connect(uncommon));
        assertTrue(e.getMessage().contains("twofish-cbc"), e.getMessage());
    }
}
