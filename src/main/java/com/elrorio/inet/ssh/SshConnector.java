package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Factory class that allows to create <code>{@link Connection}</code> instances configured to
 * process secure data exchanges.
 */
public class SshConnector implements Connector {

    private SshConfiguration                   configuration;
    private ConnectionParameters connectionParameters;
    private User                               user;
    private ChannelRequest                     channelRequest;
    private ConnectionClient client;


    /**
     * Copies the parameters and user, then connects and authenticates right away, so a failed
     * login makes the constructor throw.
     */
    public SshConnector(SshConfiguration configuration, ConnectionParameters connectionParameters,
                        User user, ChannelRequest channelRequest) throws IOException {
        Assert.notNull(configuration);
        Assert.notNull(connectionParameters);
        Assert.notNull(user);
        Assert.notNull(channelRequest);
        this.configuration = configuration;
        // Stored as copies, and the getters return copies, so the caller's objects and this
        // connector's state stay independent.
        this.connectionParameters = new ConnectionParameters(connectionParameters);
        this.user = new User(user);
        this.channelRequest = channelRequest;
        client = this.configuration.createConnectionClient(this.connectionParameters, this.user);
    }


    public SshConfiguration getConfiguration() {
        return configuration;
    }

    public ConnectionParameters getConnectionParameters() {
        return new ConnectionParameters(connectionParameters);
    }

    public User getUser() {
        return new User(user);
    }

    public ChannelRequest getChannelRequest() {
        return channelRequest;
    }

    public void setChannelRequest(ChannelRequest channelRequest) {
        Assert.notNull(channelRequest);
        this.channelRequest = channelRequest;
    }


    public String getAddress() {
        return connectionParameters.getHost();
    }

    public int getPort() {
        return connectionParameters.getPort();
    }

    public long getTimeout() {
        return connectionParameters.getConnectionTimeout();
    }

    public void setTimeout(long timeout) throws IOException {
        connectionParameters.setConnectionTimeout((int) timeout);
    }


    public boolean isClosed() {
        return client.isClosed();
    }


    /**
     * Each call runs the current channel request on the shared client and returns a non-owning
     * connection. Closing that connection closes only its channel. The channel is read under the
     * request's lock, so another thread's execute on the shared request cannot replace it first.
     */
    public Connection openConnection() throws IOException {
        ChannelRequest request = channelRequest;
        Channel channel;
        synchronized (request) {
            request.execute(client);
            channel = request.getChannel();
        }
        return new SshConnection(client, channel, false);
    }


    /**
     * Closes all connections that have been opened by this factory.
     */
    public void close() {
        // Closes the shared client, which every connection returned by openConnection uses.
        client.close();
    }


}
