package com.elrorio.inet.sftp.v2;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v2.packets.SshFxpRename;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Methods of this class implement Secure File Transfer Protocol (v2).
 */

public class SftpClient2 extends SftpClient {


    /**
     * Supported protocol version.
     */
    public static final int VERSION = 2;

    /**
     * Constructs <code>SftpClient2</code> instance.
     *
     * @param connection
     *            tcp connection to SFTP server.
     * @param config configuration
     * @throws java.io.IOException
     *             if I/O error occured during establishing new SFTP connection.
     */
    public SftpClient2(Connection connection, SftpConfiguration config) throws IOException {
        super(VERSION, connection, config);
        // Reader setup runs before protocol start. Subclasses use the protected constructor
        // instead and call both themselves, so each runs once, after the most-derived setupReader
        // is in place.
        setupReader();
        initProtocol();
    }

    /**
     * Neither sets up the reader nor starts the protocol. A subclass constructor must call
     * setupReader and then initProtocol, as SftpClient3 does.
     */
    protected SftpClient2(int version, Connection connection, SftpConfiguration config) throws IOException {
        super(version, connection, config);
    }

    public JFile getFile(String pathname) {
        Assert.notNull(pathname);
        return new SftpFile2(pathname, this);
    }

    public JFile getFile(JFile parent, String child) {
        Assert.notNull(parent);
        Assert.notNull(child);
        // Only SftpFile2 parents are accepted, because the child is built through the SftpFile2
        // constructor.
        Assert.isTrue(parent instanceof SftpFile2, "bad parent file type");
        return new SftpFile2((SftpFile2) parent, child, this);
    }

    public JFile getFile(JFile parent, String child, SftpFileAttributes attrs) {
        Assert.notNull(parent);
        Assert.notNull(child);
        Assert.isTrue(parent instanceof SftpFile2, "bad parent file type");
        return new SftpFile2((SftpFile2) parent, child, attrs, this);
    }

    /**
     * Renames file on a file system.
     *
     * @param oldPath
     *            old path to a file.
     * @param newPath
     *            new path to a file.
     * @throws SftpException server error
     */
    public void rename(String oldPath, String newPath) throws SftpException {
        // Only a status reply is expected. A server-side failure surfaces as SftpException.
        sendStatusRequest(new SshFxpRename(oldPath, newPath));
    }
}
