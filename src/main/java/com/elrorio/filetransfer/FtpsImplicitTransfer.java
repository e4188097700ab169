package com.elrorio.filetransfer;

import com.elrorio.inet.ftps.Ftps;

/**
 * An FtpsTransfer whose connection is TLS from the start (implicit FTPS)
 * instead of being secured by AUTH after connecting.
 */
public class FtpsImplicitTransfer extends FtpsTransfer {

    /**
     * Instantiates the protocol object with a default hostname, username,
     * password and port, set for implicit TLS.
     *
     * @param host
     * @param user
     * @param pwd
     * @param port
     *
     * @throws FileTransferException
     */
    public FtpsImplicitTransfer(String host, String user, String pwd, int port)
        throws FileTransferException
    {
        super(host, user, pwd, port);
        this.impl.setConnectionType(Ftps.IMPLICIT_SSL);
    }
}
