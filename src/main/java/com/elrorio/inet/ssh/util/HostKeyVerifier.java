package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.transport.TransportException;

import java.net.InetAddress;

/**
 * Decides during key exchange whether the server's host key is accepted.
 */
public interface HostKeyVerifier {

    /**
     * Checks the host key of the given server.
     * @param address       address of the server
     * @param hostKeyBlob   the host key as sent by the server (RFC 4253, section 6.6)
     * @return              true to accept the key; false ends the key exchange with
     *                      InvalidHostKeyException
     * @throws TransportException
     */
    boolean isValidKey(InetAddress address, byte[] hostKeyBlob) throws TransportException;

}
