package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpBaseImplementation;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.MLSTRequest;
import com.elrorio.inet.ftp.SocketConnection;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The FTPS engine: the FTP engine with its control connection secured by
 * AUTH TLS, AUTH SSL or implicit TLS, and its data connections secured when
 * the protection level is 'P'. The TLS contexts come from a ContextFactory.
 */
final class FtpsClient {

    /**
     * Connection types.
     */
    static final int AUTH_TLS = 0;
    static final int AUTH_SSL = 1;
    static final int IMPLICIT_SSL = 2;

    private final Engine engine = new Engine();
    private final ContextFactory contextFactory = new ContextFactory();

    private int connectionType = AUTH_TLS;
    private char protectionLevel = 'P';
    private boolean shutdownCCC = false;

    /**
     * The context of the current connection, used for its data sockets too.
     */
    private SSLContext context = null;
    /**
     * The control socket under the TLS layer; CCC returns to it.
     */
    private Socket plainSocket = null;

    /**
     * @return the FTP engine Ftps drives; it runs every command over TLS.
     */
    FtpBaseImplementation getImplementation() {
        return engine;
    }

    /**
     * @return the factory the TLS contexts are made with (client keys, trusted certificates).
     */
    ContextFactory getContextFactory() {
        return contextFactory;
    }

    /**
     * @param type AUTH_TLS, AUTH_SSL or IMPLICIT_SSL; used by the next connect.
     */
    void setConnectionType(int type) {
        Assert.inRangeInclusive(type, AUTH_TLS, IMPLICIT_SSL, "bad connection type: " + type);
        connectionType = type;
    }

    int getConnectionType() {
        return connectionType;
    }

    /**
     * Makes the verifier decide on the server certificates of the next connect
     * instead of the trusted certificates.
     */
    void setFtpsCertificateVerifier(final FtpsCertificateVerifier verifier) {
        Assert.notNull(verifier);

        contextFactory.trustManagers = new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }

                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        throw new CertificateException("client certificates are not checked here");
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        if (!verifier.verify(chain, authType)) {
                            throw new CertificateException("server certificate refused by the verifier");
                        }
                    }
                }
        };
    }

    /**
     * Sets the data channel protection level, 'C' (clear) or 'P' (private). It
     * is sent at once when logged in, else after the next login.
     */
    void setProtectionLevel(char level) throws FtpException {
        Assert.isTrue(level == 'C' || level == 'P', "bad protection level: " + level);

        if (engine.isConnected()) {
            engine.issueCommandCheck("PROT " + level);
        }
        protectionLevel = level;
    }

    char getProtectionLevel() {
        return protectionLevel;
    }

    /**
     * Sends CCC and goes on over the clear control connection. With shutdownCCC
     * set, the TLS layer is closed (close_notify) first.
     */
    void clearCommandChannel() throws FtpException {
        Assert.isValidState(plainSocket != null, "control connection is not secured");

        engine.issueCommandCheck("CCC");
        engine.clearControlSocket();
    }

    void setShutdownCCC(boolean shutdownCCC) {
        this.shutdownCCC = shutdownCCC;
    }

    boolean getShutdownCCC() {
        return shutdownCCC;
    }

    void sendCommand(String command) throws FtpException {
        engine.sendCommand(command);
    }

    /**
     * Reads the next reply from the server.
     */
    Response readResponse() throws FtpException {
        engine.readResponse();
        try {
            return Response.readFrom(new BufferedReader(new StringReader(engine.getResponse())));
        } catch (FtpException e) {
            throw e;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Turns a connected socket into a TLS client socket over it.
     */
    private SSLSocket secure(Socket socket, boolean autoClose) throws IOException {
        SSLSocket secure = (SSLSocket) context.getSocketFactory().createSocket(socket,
                socket.getInetAddress().getHostAddress(), socket.getPort(), autoClose);
        secure.setUseClientMode(true);
        return secure;
    }

    /**
     * The FTP engine with TLS on the control and data sockets.
     */
    private final class Engine extends FtpBaseImplementation {

        Engine() {
            dataConnection = new DataConnection();
        }

        public synchronized void connect(boolean waitWelcome) throws FtpException {
            context = contextFactory.getContext();
            plainSocket = null;

            if (connectionType == IMPLICIT_SSL) {
                // TLS comes before the welcome.
                super.connect(false);
                secureControlSocket();
                if (waitWelcome) {
                    readResponse();
                }
            } else {
                super.connect(waitWelcome);
                try {
                    issueCommandCheck(connectionType == AUTH_SSL ? "AUTH SSL" : "AUTH TLS");
                } catch (FtpException e) {
                    disconnect();
                    throw e;
                }
                secureControlSocket();
            }
        }

        private void clearControlSocket() throws FtpException {
            try {
                if (shutdownCCC) {
                    getControlSocket().shutdownOutput();
                }
            } catch (IOException e) {
                throw new FtpException(e.getMessage(), e);
            }
            setControlSocket(plainSocket);
            plainSocket = null;
        }

        /**
         * Runs the TLS handshake on the control connection; a failure closes it.
         */
        private void secureControlSocket() throws FtpException {
            Socket socket = getControlSocket();
            SSLSocket secure;
            try {
                secure = secure(socket, false);
                secure.startHandshake();
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                throw new FtpException(e.getMessage(), e);
            }
            setControlSocket(secure);
            plainSocket = socket;
        }

        public synchronized void login() throws FtpException {
            super.login();
            issueCommandCheck("PBSZ 0");
            issueCommandCheck("PROT " + protectionLevel);
        }

        public synchronized void disconnect() {
            super.disconnect();
            // the TLS layer does not close the socket under it
            try {
                if (plainSocket != null) {
                    plainSocket.close();
                }
            } catch (IOException e) {
            }
            plainSocket = null;
        }

        public synchronized FtpFile getMachineFileListing(String path) throws FtpException {
            MLSTRequest request = new MLSTRequest();
            request.setFilename(path);
            request.execute(new FtpsProtocolInterpreter(FtpsClient.this));
            return request.getFile();
        }
    }

    /**
     * A data connection whose socket becomes a TLS client socket once open,
     * when the protection level is 'P', in passive and active mode alike. The
     * handshake runs after the transfer command: on the first read of a
     * download, and when the stream of an upload is handed out, so that an
     * empty file is sent over a completed handshake too.
     */
    private final class DataConnection extends SocketConnection {

        private SSLSocket secure = null;
        private boolean compression = false;
        private DeflaterOutputStream deflaterOut = null;

        public void openIncoming(int timeout, int linger) throws FtpException {
            super.openIncoming(timeout, linger);
            secure();
        }

        public void openOutgoing(String host, int port, int timeout, int linger) throws FtpException {
            super.openOutgoing(host, port, timeout, linger);
            secure();
        }

        public void openOutgoing(String host, int port, int timeout, int linger, String proxyHost,
                                 int proxyPort, String proxyUserId, String proxyPassword,
                                 String proxyType) throws FtpException {
            super.openOutgoing(host, port, timeout, linger, proxyHost, proxyPort, proxyUserId,
                    proxyPassword, proxyType);
            secure();
        }

        private void secure() throws FtpException {
            if (protectionLevel != 'P') {
                return;
            }
            try {
                secure = FtpsClient.this.secure(getSocket(), true);
            } catch (IOException e) {
                close();
                throw new FtpException(e.getMessage(), e);
            }
        }

        public InputStream getInputStream() throws FtpException {
            if (secure == null) {
                return super.getInputStream();
            }
            try {
                InputStream in = secure.getInputStream();
                return compression ? new InflaterInputStream(in) : in;
            } catch (IOException e) {
                throw new FtpException(e.getMessage(), e);
            }
        }

        public OutputStream getOutputStream() throws FtpException {
            if (secure == null) {
                return super.getOutputStream();
            }
            try {
                secure.startHandshake();
                OutputStream out = secure.getOutputStream();
                if (compression) {
                    deflaterOut = new DeflaterOutputStream(out);
                    return deflaterOut;
                }
                return out;
            } catch (IOException e) {
                throw new FtpException(e.getMessage(), e);
            }
        }

        public void setCompression(boolean compression) {
            super.setCompression(compression);
            this.compression = compression;
        }

        public void close() {
            // closes the TLS layer (close_notify) before the socket under it
            try {
                if (deflaterOut != null) {
                    deflaterOut.finish();
                }
                if (secure != null) {
                    secure.close();
                }
            } catch (IOException e) {
            }
            deflaterOut = null;
            secure = null;
            super.close();
        }
    }
}
