/*
 * Reports an SFTP version mismatch and keeps both version numbers readable, whatever message text
 * was chosen.
 */
package com.elrorio.inet.sftp;

public class BadVersionException extends SftpException
{

    final private int clientVersion;
    final private int serverVersion;

    /**
     * Creates a new BadVersionException
     *
     * @param clientVersion
     * @param serverVersion
     */
    public BadVersionException(int clientVersion, int serverVersion)
    {
        // Client 3 and server 6 give "Incompatible protocol versions. Client: 3, server: 6".
        super("Incompatible protocol versions. Client: " + clientVersion + ", server: " + serverVersion);
        this.clientVersion = clientVersion;
        this.serverVersion = serverVersion;
    }

    public BadVersionException(String message, int clientVersion, int serverVersion)
    {
        // The caller's text replaces the generated one, but both version fields are still set.
        super(message);
        this.clientVersion = clientVersion;
        this.serverVersion = serverVersion;
    }

    public int getClientVersion()
    {
        return clientVersion;
    }

    public int getServerVersion()
    {
        return serverVersion;
    }

}
