/*
 * Channel request that opens a plain session channel on a connection client, using the window and
 * packet sizes held by its SessionRequest base.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.util.Assert;

import java.io.IOException;

public final class StraightSessionRequest extends SessionRequest
{

    public StraightSessionRequest(long windowSize, int packetSize)
    {
        super(windowSize, packetSize);
    }

    public StraightSessionRequest()
    {
        super();
    }

    /**
     * Each call opens a new session and replaces the channel from any earlier call.
     */
    public synchronized void execute(ConnectionClient client) throws IOException, ConnectionException
    {
        Assert.notNull(client);
        channel = client.openSession(windowSize, packetSize);
    }
}
