package com.elrorio.inet.util.connection;

import java.io.IOException;

/**
 * Opens connections to one remote address.
 */
public interface Connector {

    /**
     * @return the remote address
     */
    public String getAddress();

    /**
     * @return the remote port
     */
    public int getPort();

    /**
     * @return the timeout in milliseconds
     */
    public long getTimeout();

    /**
     * Sets the timeout in milliseconds.
     * @param timeout the timeout
     * @throws IOException if the timeout cannot be set
     */
    public void setTimeout(long timeout) throws IOException;

    /**
     * @return <code>true</code> if this connector is closed
     */
    public boolean isClosed();

    /**
     * Opens a new connection.
     * @return the new connection
     * @throws IOException if the connection cannot be opened
     */
    public Connection openConnection() throws IOException;

    /**
     * Closes this connector.
     */
    public void close();
}
