package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Methods of this class implement Secure File Transfer Protocol (v3).
 */

public class SftpClient3 extends SftpClient2 {


    /**
     * Supported protocol version.
     */
    public static final int VERSION = 3;

    /**
     * Constructs <code>SftpClient3</code> instance.
     *
     * @param connection tcp connection to SFTP server.
     * @param config     configuration.
     * @throws java.io.IOException if I/O error occurs.
     */
    public SftpClient3(Connection connection, SftpConfiguration config) throws IOException {
        super(VERSION, connection, config);
        setupReader();
        initProtocol();
    }

    protected SftpClient3(int version, Connection connection, SftpConfiguration config) throws IOException {
        super(version, connection, config);
    }

    protected void setupReader() {
        super.setupReader();
        // Type 101 is SSH_FXP_STATUS. It is registered after the base packets so v3 status
        // replies, with message and language tag, are parsed as SshFxpStatus2.
        registerPacket(SshFxpStatus2.TYPE, SshFxpStatus2.class);
    }

    public JFile getFile(String pathname) {
        Assert.notNull(pathname);
        return new SftpFile3(pathname, this);
    }

    public JFile getFile(JFile parent, String child) {
        Assert.notNull(parent);
        Assert.notNull(child);
        Assert.isTrue(parent instanceof SftpFile3, "bad parent file type");
        return new SftpFile3((SftpFile3) parent, child, this);
    }

    public JFile getFile(JFile parent, String child, SftpFileAttributes attrs) {
        Assert.notNull(parent);
        Assert.notNull(child);
        Assert.isTrue(parent instanceof SftpFile3, "bad parent file type");
        return new SftpFile3((SftpFile3) parent, child, attrs, this);
    }

    /**
     * Returns the target of a symbolic link. If server returned more than one name, the first one is returned.
     *
     * @param path the path of the symbolic link file.
     * @return path of the target of the link.
     * @throws SftpException if a request failed.
     */
    public String readLink(String path) throws SftpException {
        SshFxpReadlink request = new SshFxpReadlink(path);
        SftpPacket response = sendRequest(request);
        // Any status reply here is a failure, because a successful readlink answers with a name
        // packet.
        assertNoError(request, response);
        // check response packet type
        if (!(response instanceof SshFxpName)) {
            // A reply that is neither status nor name is rejected rather than guessed at.
            throw new RequestException("unexpected server response", request, response);
        }

        SftpName[] names = ((SshFxpName) response).getNames();
        // An empty name list gives no target, so it is treated as a bad response. Extra names
        // after the first are ignored.
        if (names.length == 0) {
            throw new RequestException("bad server response", request, response);
        }
        // The name is decoded with the client's charset, the same one used to write the request.
        return names[0].getFileName(getCharset());
    }

    /**
     * Creates a symbolic link on the server.
     *
     * @param linkPath   path where the link should be created.
     * @param targetPath target path of a link.
     * @throws SftpException server error.
     */
    public void symlink(String linkPath, String targetPath) throws SftpException {
        sendStatusRequest(new SshFxpSymlink(linkPath, targetPath));
    }

    /**
     * Any SshFxpStatus2 is an error here, whatever its code, since callers expect a data reply.
     * Other packet types pass through unchanged, so callers still check the type.
     */
    protected void assertNoError(SftpPacket request, SftpPacket response) throws RequestException {
        if (response instanceof SshFxpStatus2) {
            SshFxpStatus2 status = (SshFxpStatus2) response;
            throw new RequestException(status.getMessage(), request, response);
        }
    }

    /**
     * For requests whose only success answer is a status. A non-status reply is rejected, and so
     * is a status whose code is not 0 (SSH_FX_OK).
     */
    protected void assertStatusOK(SftpPacket request, SftpPacket response) throws RequestException {
        // check response packet type
        if (!(response instanceof SshFxpStatus2)) {
            throw new RequestException("unexpected server response", request, response);
        }

        // check an error
        SshFxpStatus2 status = (SshFxpStatus2) response;
        int returnedCode = status.getCode();
        if (returnedCode != 0) {
            throw new RequestException(status.getMessage(), request, response);
        }
    }
}
