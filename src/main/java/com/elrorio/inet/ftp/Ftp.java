package com.elrorio.inet.ftp;

import java.io.File;

/**
 * The FTP client: connects and logs in to an FTP server, manages its files and directories,
 * lists them, and transfers files, file sets and directory trees in both directions, with resume
 * and checksums. Its engine is a <code>FtpBaseImplementation</code>, which fires the events to the
 * <code>FtpListener</code>s with this client as their source.
 */
public class Ftp extends AbstractFtp
{
    /**
     * Creates a client for port 21, with the working directory as the local directory.
     */
    public Ftp()
    {
        super(new FtpBaseImplementation());
    }

    /**
     * @param host     server host name or address
     * @param user     user name
     * @param password password
     */
    public Ftp(String host, String user, String password)
    {
        this();
        setHostname(host);
        setUsername(user);
        setPassword(password);
    }

    /**
     * @param port server port
     */
    public Ftp(String host, String user, String password, int port)
    {
        this(host, user, password);
        setPort(port);
    }

    /**
     * @param localDir directory files are downloaded to and uploaded from
     */
    public Ftp(String host, String user, String password, File localDir)
    {
        this(host, user, password);
        setLocalDir(localDir);
    }

    /**
     * @param auto true to choose the transfer mode by file type
     */
    public void setAuto(boolean auto)
    {
        engine.setAuto(auto);
    }

    protected AbstractFtp createSession() throws FtpException
    {
        Ftp session = new Ftp();
        copySettingsTo(session);
        return session;
    }
}
