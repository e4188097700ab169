package com.elrorio.test;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.compression.BuiltinCompressions;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.DefaultKeyboardInteractiveAuthenticator;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * An Apache MINA SSHD server on 127.0.0.1 for tests and for trying the programs by hand: SFTP subsystem, SCP,
 * exec of local commands, TCP forwarding, password, public-key and keyboard-interactive login of one user whose
 * root is the given folder. Its algorithms include those the client offers: diffie-hellman-group14-sha1 and
 * diffie-hellman-group1-sha1, ssh-rsa,
 * aes/blowfish/3des-cbc, hmac-sha1/hmac-md5 and zlib.
 */
public final class SshTestServer
{
    public static final String USER = "test";
    public static final String PASSWORD = "secret";

    private static KeyPair hostKey;

    private final SshServer server;
    private final List<PublicKey> authorizedKeys = new CopyOnWriteArrayList<> ();

    private SshTestServer (SshServer server)
    {
        this.server = server;
    }

    /** Starts a server whose user has the given folder as root. */
    public static SshTestServer start (File root) throws Exception
    {
        return start (root, server -> { });
    }

    /** Starts a server as {@link #start(File)} does, after the given change to its settings. */
    public static SshTestServer start (File root, Consumer<SshServer> settings) throws Exception
    {
        SshServer sshd = SshServer.setUpDefaultServer ();
        SshTestServer s = new SshTestServer (sshd);
        sshd.setHost ("127.0.0.1");
        sshd.setPort (0);
        sshd.setKeyPairProvider (KeyPairProvider.wrap (hostKey ()));
        sshd.setKeyExchangeFactories (NamedFactory.setUpTransformedFactories (false,
                Arrays.asList (BuiltinDHFactories.dhg1, BuiltinDHFactories.dhg14), ServerBuilder.DH2KEX));
        sshd.setSignatureFactories (Arrays.asList (BuiltinSignatures.rsa, BuiltinSignatures.rsaSHA256,
                BuiltinSignatures.dsa));
        sshd.setCipherFactories (Arrays.asList (BuiltinCiphers.aes128cbc, BuiltinCiphers.aes256cbc,
                BuiltinCiphers.blowfishcbc, BuiltinCiphers.tripledescbc, BuiltinCiphers.aes128ctr));
        sshd.setMacFactories (Arrays.asList (BuiltinMacs.hmacsha1, BuiltinMacs.hmacmd5, BuiltinMacs.hmacsha256));
        sshd.setCompressionFactories (Arrays.asList (BuiltinCompressions.none, BuiltinCompressions.zlib));
        sshd.setPasswordAuthenticator ((user, password, session) -> USER.equals (user) && PASSWORD.equals (password));
        sshd.setPublickeyAuthenticator ((user, key, session) -> USER.equals (user)
                && s.authorizedKeys.stream ().anyMatch (k -> KeyUtils.compareKeys (k, key)));
        sshd.setKeyboardInteractiveAuthenticator (DefaultKeyboardInteractiveAuthenticator.INSTANCE);
        sshd.setFileSystemFactory (new VirtualFileSystemFactory (root.getAbsoluteFile ().toPath ()));
        sshd.setSubsystemFactories (Arrays.asList (new SftpSubsystemFactory ()));
        sshd.setCommandFactory (new ScpCommandFactory.Builder ()
                .withDelegate (ProcessShellCommandFactory.INSTANCE).build ());
        sshd.setForwardingFilter (AcceptAllForwardingFilter.INSTANCE);
        settings.accept (sshd);
        sshd.start ();
        return s;
    }

    private static synchronized KeyPair hostKey () throws Exception
    {
        if (hostKey == null)
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance ("RSA");
            generator.initialize (2048);
            hostKey = generator.generateKeyPair ();
        }
        return hostKey;
    }

    /** The server's host key. */
    public static PublicKey getHostKey () throws Exception
    {
        return hostKey ().getPublic ();
    }

    public int getPort ()
    {
        return server.getPort ();
    }

    /** Lets the user log in with the private key of this public key. */
    public void authorizeKey (PublicKey key)
    {
        authorizedKeys.add (key);
    }

    public void stop () throws Exception
    {
        server.stop (true);
    }

    /**
     * Starts a server by hand: java ... com.elrorio.test.SshTestServer [folder]
     */
    public static void main (String[] args) throws Exception
    {
        File root = new File (args.length > 0 ? args[0] : "ssh-root");
        root.mkdirs ();
        SshTestServer s = start (root);
        System.out.println ("SSH, SFTP and SCP on 127.0.0.1:" + s.getPort () + ", user " + USER + ", password "
                + PASSWORD + ", folder " + root.getAbsolutePath ());
        Thread.currentThread ().join ();
    }
}
