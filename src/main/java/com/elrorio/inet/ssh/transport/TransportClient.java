package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * The client side of the transport layer: connects to the server and runs the first key exchange,
 * so that a service can be requested as soon as it is constructed.
 */
public class TransportClient extends Transport {

    /**
     * Connects to the server, exchanges identification strings and keys.
     * @param parameters    host, port and connect timeout of the server
     * @param config        transport settings
     * @throws IOException  InvalidHostKeyException if the host key verifier refuses the server's
     *                      key; TransportException if no algorithm is common or the exchange fails
     */
    public TransportClient(ConnectionParameters parameters, TransportConfiguration config) throws IOException {
        super(config);
        Assert.notNull(parameters);
        open(TimedSocket.getSocket(parameters.getHost(), parameters.getPort(), parameters.getConnectionTimeout()));
    }

}
