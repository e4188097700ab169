package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.AbstractFtp;
import com.elrorio.inet.ftp.FtpException;

import java.io.File;
import java.io.OutputStream;
import java.security.KeyStore;

/**
 * The FTPS client: the FTP client API over a control connection secured by AUTH TLS (the
 * default), AUTH SSL or implicit TLS, with data connections protected as the protection level
 * says ('P' by default, 'C' for clear).
 */
public class Ftps extends AbstractFtp
{
    /**
     * Explicit TLS: AUTH TLS after the welcome.
     */
    public static final int AUTH_TLS = FtpsClient.AUTH_TLS;
    /**
     * Explicit TLS: AUTH SSL after the welcome.
     */
    public static final int AUTH_SSL = FtpsClient.AUTH_SSL;
    /**
     * Implicit TLS: the connection is secured before the welcome.
     */
    public static final int IMPLICIT_SSL = FtpsClient.IMPLICIT_SSL;

    private final FtpsClient client;

    /**
     * Creates a client for port 21 and AUTH TLS, with the working directory as the local directory.
     */
    public Ftps()
    {
        this(new FtpsClient());
    }

    /**
     * @param host     server host name or address
     * @param user     user name
     * @param password password
     */
    public Ftps(String host, String user, String password)
    {
        this();
        setHostname(host);
        setUsername(user);
        setPassword(password);
    }

    /**
     * @param port server port
     */
    public Ftps(String host, String user, String password, int port)
    {
        this(host, user, password);
        setPort(port);
    }

    /**
     * @param localDir directory files are downloaded to and uploaded from
     */
    public Ftps(String host, String user, String password, File localDir)
    {
        this(host, user, password);
        setLocalDir(localDir);
    }

    private Ftps(FtpsClient client)
    {
        super(client.getImplementation());
        this.client = client;
    }

    /**
     * @param type AUTH_TLS, AUTH_SSL or IMPLICIT_SSL, used by the next connect
     */
    public void setConnectionType(int type)
    {
        client.setConnectionType(type);
    }

    /**
     * Reads one more reply from the server.
     */
    public void readResponse() throws FtpException
    {
        client.readResponse();
    }

    /**
     * @param auto true to choose the transfer mode by file type
     */
    public void setAuto(boolean auto) throws FtpException
    {
        engine.setAuto(auto);
    }

    /**
     * Downloads a remote file into a stream, which is left open.
     *
     * @param bytes at most this many bytes; 0 or less for the whole file
     */
    public void download(OutputStream out, String name, long bytes) throws FtpException
    {
        engine.download(out, name, 0, bytes);
    }

    /**
     * Sets the client's keys and certificates from a key store.
     */
    public void setClientCertificates(KeyStore keyStore, String password) throws FtpException
    {
        client.getContextFactory().setKeys(keyStore, password);
    }

    /**
     * Sets the client's keys and certificates from a key store file.
     */
    public void setClientCertificates(String file, String password) throws FtpException
    {
        client.getContextFactory().setKeys(file, password);
    }

    /**
     * Sets the client's keys and certificates from a key store file of a type, such as "PKCS12".
     */
    public void setClientCertificates(String file, String password, String storeType) throws FtpException
    {
        client.getContextFactory().setStoreType(storeType);
        client.getContextFactory().setKeys(file, password);
    }

    /**
     * Trusts the server certificates of a key store.
     */
    public void setServerCertificates(KeyStore keyStore) throws FtpException
    {
        client.getContextFactory().setCertificates(keyStore);
    }

    /**
     * Trusts the server certificates of a key store file.
     */
    public void setServerCertificates(String file, String password) throws FtpException
    {
        client.getContextFactory().setCertificates(file, password);
    }

    /**
     * Trusts the server certificates of a key store file of a type, such as "PKCS12".
     */
    public void setServerCertificates(String file, String password, String storeType) throws FtpException
    {
        client.getContextFactory().setStoreType(storeType);
        client.getContextFactory().setCertificates(file, password);
    }

    /**
     * @param verifier decides on the server's certificates in place of the trusted certificates
     */
    public void setFtpsCertificateVerifier(FtpsCertificateVerifier verifier)
    {
        client.setFtpsCertificateVerifier(verifier);
    }

    /**
     * @param level data connection protection, 'P' (private) or 'C' (clear); sent at once when
     *              connected
     */
    public void setProtectionLevel(char level) throws FtpException
    {
        client.setProtectionLevel(level);
    }

    /**
     * Sends CCC and goes on over a clear control connection.
     */
    public void clearCommandChannel() throws FtpException
    {
        client.clearCommandChannel();
    }

    /**
     * @param shutdownCCC true to close the TLS layer (close_notify) after CCC
     */
    public void setShutdownCCC(boolean shutdownCCC)
    {
        client.setShutdownCCC(shutdownCCC);
    }

    /**
     * @return true if the TLS layer is closed after CCC
     */
    public boolean getShutdownCCC()
    {
        return client.getShutdownCCC();
    }

    protected AbstractFtp createSession() throws FtpException
    {
        Ftps session = new Ftps();
        copySettingsTo(session);
        ContextFactory from = client.getContextFactory();
        ContextFactory to = session.client.getContextFactory();
        to.keyManagers = from.keyManagers;
        to.trustManagers = from.trustManagers;
        session.client.setConnectionType(client.getConnectionType());
        session.client.setProtectionLevel(client.getProtectionLevel());
        return session;
    }
}
