/*
 * Runs FTPS sessions against a local FTP server that holds f.txt and checks downloads, uploads and
 * listings under each way of securing the connection. Each test gets a new server on a new
 * temporary folder, plus a client from create that trusts the server's test keystore and records
 * every command it sends. stop disconnects that client before stopping the server. transfer is the
 * shared round trip, run once per connection setting so that each combination moves real data.
 */
package com.elrorio.inet.ftps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.test.FtpTestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpsTest
{
    @TempDir
    File root;

    private FtpTestServer server;
    private Ftps ftps;
    /** Commands sent, as the events report them; each event's source must be the Ftps. */
    private final List commands = new Vector();

    @BeforeEach
    void start() throws Exception
    {
        server = FtpTestServer.start(root);
        Files.write(new File(root, "f.txt").toPath(), "secret data".getBytes(StandardCharsets.ISO_8859_1));
        ftps = create(server.getPort());
    }

    @AfterEach
    void stop()
    {
        ftps.disconnect();
        server.stop();
    }

    private Ftps create(int port) throws Exception
    {
        Ftps client = new Ftps("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, port);
        client.setServerCertificates(FtpTestServer.KEYSTORE.getPath(), FtpTestServer.KEYSTORE_PASSWORD);
        // A dynamic proxy answers every FtpListener method with one handler, so command events are
        // picked out by type and all other calls are ignored by returning null.
        client.addFtpListener((FtpListener)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{FtpListener.class}, (proxy, method, args) -> {
                    if (args[0] instanceof FtpCommandEvent)
                    {
                        // Fails the test if the event names anything but this client as its
                        // source.
                        assertSame(client, ((FtpCommandEvent)args[0]).getSource());
                        commands.add(((FtpCommandEvent)args[0]).getCommand());
                    }
                    return null;
                }));
        return client;
    }

    /** Downloads f.txt, uploads a copy and an empty file and reads the copy back from the server's folder. */
    private void transfer(Ftps client) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.download(out, "f.txt", -1L);
        // ISO-8859-1 maps each byte to one char, so the bytes compare as text without loss.
        assertEquals("secret data", out.toString("ISO-8859-1"));
        client.upload(out.toByteArray(), "copy.txt");
        assertEquals("secret data", Files.readString(new File(root, "copy.txt").toPath()));
        // A listing travels over a data connection of its own, so this checks one more transfer
        // after the upload.
        assertTrue(client.getDirListingAsString().contains("copy.txt"));
        // nothing to write: the data connection's handshake must still be done
        client.upload(new byte[0], "empty.txt");
        assertEquals(0, Files.size(new File(root, "empty.txt").toPath()));
    }

    @Test
    void authTlsWithPrivateDataPassiveAndActive() throws Exception
    {
        ftps.connect();
        // containsAll checks only that the three commands were sent during connect, not their
        // order.
        assertTrue(commands.containsAll(List.of("AUTH TLS", "PBSZ 0", "PROT P")), commands.toString());
        transfer(ftps);
        // The second and third runs reuse the same connected session, switching to active mode and
        // then to clear data channels (PROT C).
        ftps.setPassive(false);
        transfer(ftps);
        ftps.setProtectionLevel('C');
        transfer(ftps);
        // a negative reply throws (Fxps probes SSCN so)
        assertThrows(FtpException.class, () -> ftps.issueCommand("SSCN"));
        // The session is still usable after the refused command, and the server's folder root
        // reads as /.
        assertEquals("/", ftps.getDir());
    }

    @Test
    void authSslAndImplicit() throws Exception
    {
        ftps.setConnectionType(Ftps.AUTH_SSL);
        ftps.connect();
        assertTrue(commands.contains("AUTH SSL"), commands.toString());
        transfer(ftps);

        // The implicit client needs the server's separate implicit port; it is disconnected in
        // finally because stop only disconnects ftps.
        Ftps implicit = create(server.getImplicitPort());
        implicit.setConnectionType(Ftps.IMPLICIT_SSL);
        try
        {
            implicit.connect();
            transfer(implicit);
        } finally
        {
            implicit.disconnect();
        }
    }

    @Test
    void clientCertificateAndServerCertificateChecks() throws Exception
    {
        // The test keystore serves as the client's certificate store too, with its type named
        // explicitly.
        ftps.setClientCertificates(FtpTestServer.KEYSTORE.getPath(), FtpTestServer.KEYSTORE_PASSWORD, "JKS");
        ftps.connect();
        transfer(ftps);
        assertThrows(FtpException.class,
                     () -> ftps.setClientCertificates(FtpTestServer.KEYSTORE.getPath(), "wrong"));

        // not trusted: the JDK's default trust store does not hold the test certificate
        Ftps untrusted = new Ftps("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, server.getPort());
        assertThrows(FtpException.class, untrusted::connect);
        // A failed handshake leaves the client disconnected, so connect can be retried on the same
        // object below.
        assertTrue(!untrusted.isConnected());

        // A verifier that rejects every chain makes connect fail.
        untrusted.setFtpsCertificateVerifier((chain, authType) -> false);
        assertThrows(FtpException.class, untrusted::connect);
        // chain[0] is the server's own certificate, first in the chain TLS sends; accepting it by
        // its subject lets connect succeed without the trust store.
        untrusted.setFtpsCertificateVerifier((chain, authType) -> chain[0].getSubjectX500Principal().getName().equals("CN=localhost"));
        untrusted.connect();
        transfer(untrusted);
        untrusted.disconnect();
    }
}
