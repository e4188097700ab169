/*
 * Abstract key-exchange algorithm bound to a transport. It holds the algorithm name and the
 * transport, and subclasses run the exchange from the client or the server side. Each run produces
 * a KeyCreator.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.security.KeyPair;

public abstract class KeyExchange
{
    protected final Transport transport;
    protected final String algorithm;

    /**
     * Both the name and the transport are required; the Assert checks reject null.
     */
    protected KeyExchange( String algorithm, Transport transport )
    {
        Assert.notNull( algorithm );
        Assert.notNull( transport );

        this.algorithm = algorithm;
        this.transport = transport;
    }

    public String getAlgorithm() { return algorithm; }
    
    /**
     * The client run may check the server's signature, using the given format to decode the key
     * and the signature.
     */
    public abstract KeyCreator runClient(boolean checkServerKeySignature, KeyFormat format ) throws IOException;
    /**
     * The server run signs with the private key of the given pair.
     */
    public abstract KeyCreator runServer(KeyPair kp, KeyFormat format ) throws IOException;
}
