package com.elrorio.inet.util;

import com.elrorio.util.Assert;

/**
 * The end point of a connection: host, port and connect timeout.
 */
public class ConnectionParameters {

    private String host;
    private int port;
    /**
     * Connect timeout in milliseconds; 0 waits without limit.
     */
    private int connectionTimeout;

    /**
     * Creates parameters for the given host and port, with no connect timeout.
     *
     * @param host the host name or address
     * @param port the port
     */
    public ConnectionParameters(String host, int port) {
        Assert.notNull(host);
        this.host = host;
        this.port = port;
    }

    /**
     * Creates a copy of the given parameters.
     *
     * @param that the parameters to copy
     */
    public ConnectionParameters(ConnectionParameters that) {
        this(that.host, that.port);
        this.connectionTimeout = that.connectionTimeout;
    }

    /**
     * Gets the host name or address.
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * Gets the port.
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * Gets the connect timeout in milliseconds; 0 waits without limit.
     * @return the connect timeout
     */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Sets the connect timeout in milliseconds; 0 waits without limit.
     * @param connectionTimeout the connect timeout
     */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
}
