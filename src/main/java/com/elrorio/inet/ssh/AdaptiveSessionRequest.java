/*
 * Opens a session channel whose local packet size matches the peer's. A first session reveals the
 * remote packet size, and on a mismatch it is closed and a second session is opened with that
 * size.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.Assert;

import java.io.IOException;

public class AdaptiveSessionRequest extends SessionRequest {

    public AdaptiveSessionRequest(long windowSize, int packetSize) {
        super(windowSize, packetSize);
    }


    public AdaptiveSessionRequest() {
        super();
    }


    public synchronized void execute(ConnectionClient client) throws IOException, ConnectionException {
        Assert.notNull(client);
        // Cleared first so that if an open throws, getChannel returns null rather than an earlier
        // session.
        channel = null;
        SessionClient candidate = client.openSession(windowSize, packetSize);
        long remotePacketSize = candidate.getParameters().getRemotePacketSize();
        if (remotePacketSize != candidate.getParameters().getLocalPacketSize()) {
            candidate.close();
            candidate = client.openSession(windowSize, (int) remotePacketSize);
        }
        channel = candidate;
    }


}
