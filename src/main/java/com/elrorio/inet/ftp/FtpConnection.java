package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;

/**
 * A data connection of an FTP client: outgoing (passive mode) or incoming (active mode).
 */
public interface FtpConnection {

    /**
     * Opens a listening socket on a port of the range for an incoming connection.
     *
     * @param dataPortStart first port of the range
     * @param dataPortEnd   last port of the range
     * @param timeout       how long openIncoming waits, in milliseconds
     */
    public void prepareIncoming(int dataPortStart, int dataPortEnd, int timeout) throws FtpException;

    /**
     * @return the listening socket prepareIncoming opened, or null
     */
    public ServerSocket getServerSocket();

    /**
     * Accepts the connection on the socket prepareIncoming opened.
     */
    public void openIncoming(int timeout, int linger) throws FtpException;

    /**
     * Connects to the given host and port.
     */
    public void openOutgoing(String host, int port, int timeout, int linger) throws FtpException;

    /**
     * Connects to the given host and port through a proxy.
     */
    public void openOutgoing(String host,
                             int port,
                             int timeout,
                             int linger,
                             String proxyHost,
                             int proxyPort,
                             String proxyUserId,
                             String proxyPassword,
                             String proxyType) throws FtpException;

    /**
     * Closes the connection and the listening socket.
     */
    public void close();

    /**
     * @return true if a data socket is connected
     */
    public boolean isOpen();

    public InputStream getInputStream() throws FtpException;

    public OutputStream getOutputStream() throws FtpException;

    /**
     * @return name of the local host
     */
    public String getHost();

    /**
     * @param compression true to deflate the data (MODE Z)
     */
    public void setCompression(boolean compression);

    public void setSendBufferSize(int sendBufferSize);

    public void setReceiveBufferSize(int receiveBufferSize);
}
