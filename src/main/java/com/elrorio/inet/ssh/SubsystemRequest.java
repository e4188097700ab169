package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Opens a session through the given session request and starts a subsystem (like "sftp") on it.
 * The sizes and the channel are those of the session request.
 */
public class SubsystemRequest implements ChannelRequest {

    private final SessionRequest sessionRequest;
    private final String subsystem;
    private final boolean replyNeeded;


    /**
     * @param replyNeeded whether the start waits for the server's answer
     */
    public SubsystemRequest(SessionRequest sessionRequest, String subsystem, boolean replyNeeded) {
        Assert.notNull(sessionRequest);
        Assert.isValidString(subsystem);
        this.sessionRequest = sessionRequest;
        this.subsystem = subsystem;
        this.replyNeeded = replyNeeded;
    }


    public long getWindowSize() {
        return sessionRequest.getWindowSize();
    }

    public int getPacketSize() {
        return sessionRequest.getPacketSize();
    }

    public synchronized void execute(ConnectionClient client) throws IOException, ConnectionException {
        sessionRequest.execute(client);
        ((SessionClient) sessionRequest.getChannel()).startSubsystem(subsystem, replyNeeded);
    }

    public Channel getChannel() {
        return sessionRequest.getChannel();
    }

}
