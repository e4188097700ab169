package com.elrorio.test;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An Apache FtpServer on 127.0.0.1 for tests and for trying the programs by hand: one listener for plain FTP and
 * explicit AUTH TLS/SSL, one for implicit TLS, both on free ports, with one user whose home is the given folder.
 */
public final class FtpTestServer
{
    public static final String USER = "test";
    public static final String PASSWORD = "secret";
    public static final String KEYSTORE_PASSWORD = "changeit";
    /** A JKS keystore with the server's self-signed certificate (alias "ftps"); it also serves as a trust store. */
    public static final File KEYSTORE = createKeyStore ();

    private final FtpServer server;

    private FtpTestServer (FtpServer server)
    {
        this.server = server;
    }

    /** Starts a server whose test user has the given folder as home. */
    public static FtpTestServer start (File root) throws Exception
    {
        SslConfigurationFactory ssl = new SslConfigurationFactory ();
        ssl.setKeystoreFile (KEYSTORE);
        ssl.setKeystorePassword (KEYSTORE_PASSWORD);
        ssl.setTruststoreFile (KEYSTORE);
        ssl.setTruststorePassword (KEYSTORE_PASSWORD);
        ssl.setClientAuthentication ("WANT");
        // With TLS 1.3 the server may send its implicit-TLS welcome before the client has finished the handshake,
        // which the JDK client refuses now and then; TLS 1.2 keeps the tests repeatable.
        ssl.setSslProtocol ("TLSv1.2");
        SslConfiguration sslConfiguration = ssl.createSslConfiguration ();

        FtpServerFactory factory = new FtpServerFactory ();
        factory.addListener ("default", listener (sslConfiguration, false).createListener ());
        factory.addListener ("implicit", listener (sslConfiguration, true).createListener ());

        BaseUser user = new BaseUser ();
        user.setName (USER);
        user.setPassword (PASSWORD);
        user.setHomeDirectory (root.getAbsolutePath ());
        List<Authority> authorities = new ArrayList<> ();
        authorities.add (new WritePermission ());
        authorities.add (new ConcurrentLoginPermission (0, 0));
        user.setAuthorities (authorities);
        factory.getUserManager ().save (user);

        FtpServer server = factory.createServer ();
        server.start ();
        return new FtpTestServer (server);
    }

    private static ListenerFactory listener (SslConfiguration ssl, boolean implicitSsl)
    {
        ListenerFactory listener = new ListenerFactory ();
        listener.setServerAddress ("127.0.0.1");
        listener.setPort (0);
        listener.setSslConfiguration (ssl);
        listener.setImplicitSsl (implicitSsl);
        return listener;
    }

    /** The port of plain FTP and explicit AUTH TLS/SSL. */
    public int getPort ()
    {
        return portOf ("default");
    }

    /** The port of implicit TLS. */
    public int getImplicitPort ()
    {
        return portOf ("implicit");
    }

    private int portOf (String name)
    {
        return ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener (name).getPort ();
    }

    public void stop ()
    {
        server.stop ();
    }

    private static File createKeyStore ()
    {
        try
        {
            File file = File.createTempFile ("ftps", ".jks");
            file.delete ();
            file.deleteOnExit ();
            String keytool = System.getProperty ("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder (keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048",
                    "-alias", "ftps", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                    "-validity", "3650", "-storetype", "JKS", "-keystore", file.getAbsolutePath (),
                    "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                    .redirectErrorStream (true).start ();
            process.getInputStream ().readAllBytes ();
            if (process.waitFor () != 0)
                throw new IOException ("keytool failed");
            return file;
        }
        catch (Exception e)
        {
            throw new IllegalStateException (e);
        }
    }

    /**
     * Starts a server by hand: java ... com.elrorio.test.FtpTestServer [folder]
     */
    public static void main (String[] args) throws Exception
    {
        File root = new File (args.length > 0 ? args[0] : "ftp-root");
        root.mkdirs ();
        FtpTestServer s = start (root);
        System.out.println ("FTP and explicit FTPS on 127.0.0.1:" + s.getPort () + ", implicit FTPS on port "
                + s.getImplicitPort () + ", user " + USER + ", password " + PASSWORD + ", folder "
                + root.getAbsolutePath ());
        System.out.println ("trust store " + KEYSTORE + " (password " + KEYSTORE_PASSWORD + ")");
    }
}
