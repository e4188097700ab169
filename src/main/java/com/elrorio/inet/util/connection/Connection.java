package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way stream connection between this host and a remote one.
 */
public interface Connection {

    /**
     * @return the remote address
     */
    public String getRemoteAddress();

    /**
     * @return the remote port
     */
    public int getRemotePort();

    /**
     * @return the local address
     */
    public String getLocalAddress();

    /**
     * @return the local port
     */
    public int getLocalPort();

    /**
     * Gets the read timeout in milliseconds.
     * @return the read timeout
     * @throws IOException if the timeout cannot be read
     */
    public long getTimeout() throws IOException;

    /**
     * Sets the read timeout in milliseconds.
     * @param timeout the read timeout
     * @throws IOException if the timeout cannot be set
     */
    public void setTimeout(long timeout) throws IOException;

    /**
     * @return the stream that reads from the remote host
     * @throws IOException if the stream cannot be had
     */
    public InputStream getInputStream() throws IOException;

    /**
     * @return the stream that writes to the remote host
     * @throws IOException if the stream cannot be had
     */
    public OutputStream getOutputStream() throws IOException;

    /**
     * @return <code>true</code> if this connection is closed
     */
    public boolean isClosed();

    /**
     * Closes this connection.
     */
    public void close();
}
