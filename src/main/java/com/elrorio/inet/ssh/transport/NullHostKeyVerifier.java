package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.net.InetAddress;

/**
 * The default host key verifier: accepts every key.
 */
public class NullHostKeyVerifier implements HostKeyVerifier {

    /**
     * Accepts the key.
     * @return          always true
     */
    public boolean isValidKey(InetAddress address, byte[] hostKeyBlob) {
        return true;
    }

}
