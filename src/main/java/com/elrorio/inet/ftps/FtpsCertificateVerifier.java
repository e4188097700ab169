package com.elrorio.inet.ftps;

import java.security.cert.X509Certificate;

/**
 * Decides whether the certificate chain a server presents is trusted. When one
 * is set on an Ftps client, it takes the place of the trust store check for the
 * control and the data connections.
 */
public interface FtpsCertificateVerifier {

    /**
     * @param chain the server's certificate chain, the server's own certificate first
     * @param authType the key exchange algorithm of the handshake
     * @return true to trust the server, false to refuse the connection
     */
    public boolean verify(X509Certificate[] chain, String authType);
}
