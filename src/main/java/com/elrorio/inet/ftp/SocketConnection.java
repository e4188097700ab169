/*
 * Holds at most one data socket on plain Java sockets. The socket is either accepted through a
 * server socket on a configured port range (prepareIncoming, then openIncoming) or connected
 * outward, directly or through a proxy (openOutgoing). The socket field is the open state: the
 * open methods require it to be null, and the stream getters require it to be set. With
 * compression on, the stream getters wrap the socket streams in Deflater or Inflater streams, and
 * close finishes that wrapper before closing the server socket and then the socket.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.util.ServerSocketUtil;
import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * <code>SocketConnection</code> implements FTP connection using
 * standard Java socket API.
 */
public class SocketConnection implements FtpConnection {

    private Socket socket;
    /**
     * Set by prepareIncoming and kept after accept until close.
     */
    private ServerSocket server;

    /**
     * Only affects streams obtained after it is set.
     */
    private boolean compression = false;
    private DeflaterOutputStream deflaterOut = null;
    private InflaterInputStream inflaterIn = null;
    /**
     * Both start at -1 until set, and only the direct openOutgoing passes them on.
     */
    private int sendBufferSize = -1;
    private int receiveBufferSize = -1;

    /*-------------------------------------------------------------------------
    / FtpConnection
    /------------------------------------------------------------------------*/

    /*
     * @see FtpConnection#prepareIncoming(int, int, int)
     */
    public void prepareIncoming(int dataPortStart, int dataPortEnd, int timeout) throws FtpException {
        // Fails only if a data socket is open; a held server socket does not count.
        ensureClosed();

        try {
            // The port range is set on ServerSocketUtil before the server socket is created from
            // it.
            ServerSocketUtil.setPortRange(dataPortStart, dataPortEnd);
            server = ServerSocketUtil.createServerSocket();
            // This timeout bounds how long accept waits in openIncoming.
            server.setSoTimeout(timeout);
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /*
     * @see FtpConnection#getServerSocket()
     */
    public ServerSocket getServerSocket() {
        return server;
    }

    public Socket getSocket() {
        return socket;
    }


    /*
     * @see FtpConnection#openIncoming(int, int)
     */
    public void openIncoming(int timeout, int linger) throws FtpException {
        ensurePrepared();
        ensureClosed();

        try {
            // Blocks until the peer connects. If the timeout passes first, the
            // SocketTimeoutException is an IOException and becomes an FtpException.
            socket = server.accept();
            socket.setSoTimeout(timeout);
            // A positive linger enables SO_LINGER for that many seconds. Zero or a negative value
            // disables it, so close returns at once.
            if (linger > 0) {
                socket.setSoLinger(true, linger);
            } else {
                socket.setSoLinger(false, 0);
            }
        }
        catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /*
     * @see FtpConnection#openOutgoing(String, int, int, int)
     */
    public void openOutgoing(String host, int port, int timeout, int linger) throws FtpException {
        ensureClosed();

        try {
            // The same timeout is passed for connecting and then applied as the read timeout.
            socket = TimedSocket.getSocket(host, port, timeout, sendBufferSize, receiveBufferSize);
            socket.setSoTimeout(timeout);
            if (linger > 0) {
                socket.setSoLinger(true, linger);
            } else {
                socket.setSoLinger(false, 0);
            }
        }
        catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /*
     * @see FtpConnection#openOutgoing(String, int, int, int, String, int, String, String, String)
     */
    public void openOutgoing(String host,
                             int port,
                             int timeout,
                             int linger,
                             String proxyHost,
                             int proxyPort,
                             String proxyUserId,
                             String proxyPassword,
                             String proxyType) throws FtpException {
        ensureClosed();

        try {
            // The proxy variant does not pass the configured buffer sizes.
            socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
            socket.setSoTimeout(timeout);
            if (linger > 0) {
                socket.setSoLinger(true, linger);
            } else {
                socket.setSoLinger(false, 0);
            }
        }
        catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }


    /*
     * @see FtpConnection#close()
     */
    public void close() {
        // Wrappers are closed first so that the deflater's remaining compressed data and trailer
        // reach the socket before it closes.
        closeZLibStreams();
        closeServer();
        closeSocket();
    }

    /*
     * @see FtpConnection#isOpen()
     */
    public boolean isOpen() {
        // A prepared server socket alone does not make the connection open.
        return socket != null;
    }

    /*-------------------------------------------------------------------------
    / Utility
    /------------------------------------------------------------------------*/

    /*
     * @see FtpConnection#getInputStream()
     */
    public InputStream getInputStream() throws FtpException {
        ensureOpen();

        try {
            if (!compression) {
                return socket.getInputStream();
            } else {
                // Each call creates a new wrapper and replaces the field, so close handles only
                // the latest one.
                inflaterIn = new InflaterInputStream(socket.getInputStream());
                return inflaterIn;
            }
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage());
        }
    }

    /*
     * @see FtpConnection#getOutputStream()
     */
    public OutputStream getOutputStream() throws FtpException {
        ensureOpen();

        try {
            if (!compression) {
                return socket.getOutputStream();
            } else {
                deflaterOut = new DeflaterOutputStream(socket.getOutputStream());
                return deflaterOut;
            }
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage());
        }
    }

    /*
     * @see FtpConnection#getHost()
     */
    public String getHost() {
        try {
            // This is the local host's name, not the peer's. It is an empty string when the name
            // cannot be resolved.
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException ex) {
            return "";
        }
    }

    /*
     * @see FtpConnection#setCompression(boolean)
     */
    public void setCompression(boolean compression) {
        this.compression = compression;
    }

    /*
     * @see FtpConnection#setSendBufferSize(int)
     */
    public void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    /*
     * @see FtpConnection#setReceiveBufferSize(int)
     */
    public void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    private void closeServer() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ex) {
        } finally {
            server = null;
        }
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ex) {
        } finally {
            // Clearing the field marks the connection closed, which lets the open methods be
            // called again.
            socket = null;
        }
    }

    private void closeZLibStreams() {
        // closes either Deflater or Inflater and restores the state
        if (compression && deflaterOut != null) {
            try {
                deflaterOut.finish();
                deflaterOut.close();
            } catch (Exception ex) {
            }
            deflaterOut = null;

        } else if (compression && inflaterIn != null) {
            try {
                inflaterIn.close();
            } catch (Exception ex) {
            }
            inflaterIn = null;
        }
    }

    private void ensurePrepared() {
        if (server == null) {
            // An unchecked IllegalStateException, not an FtpException: openIncoming was called
            // without a prior prepareIncoming.
            throw new IllegalStateException("incoming connection is not prepared");
        }
    }

    private void ensureOpen() {
        if (!isOpen()) {
            // Stream getters called before an open method, or after close, end up here.
            throw new IllegalStateException("connection closed");
        }
    }

    private void ensureClosed() {
        if (isOpen()) {
            // Opening or preparing while a data socket is still held fails, so close must run
            // between transfers.
            throw new IllegalStateException("connection open");
        }
    }

}
