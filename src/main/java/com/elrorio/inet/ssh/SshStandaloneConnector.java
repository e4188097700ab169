/*
 * Opens SSH connections on demand from a stored configuration, connection parameters, user and
 * channel request. Each openConnection call has the configuration build a new connection client
 * for the parameters and user. The shared channel request then opens a channel on that client, and
 * the client and channel are wrapped together in an SshConnection. Parameters and user are held as
 * instances built from the values passed in, and the address, port and timeout accessors read
 * those stored parameters directly.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;

import java.io.IOException;

public class SshStandaloneConnector implements Connector
{
    private SshConfiguration configuration;
    private ConnectionParameters connectionParameters;
    private User user;
    private ChannelRequest channelRequest;

    /**
     * Configuration, parameters and user go through their setters, so a null for any of them fails
     * here; the channel request is assigned directly.
     */
    public SshStandaloneConnector(SshConfiguration configuration,
                                  ConnectionParameters connectionParameters,
                                  User user,
                                  ChannelRequest channelRequest)
    {
        setConfiguration(configuration);
        setConnectionParameters(connectionParameters);
        setUser(user);
        this.channelRequest = channelRequest;
    }

    public SshConfiguration getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(SshConfiguration configuration)
    {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ConnectionParameters getConnectionParameters()
    {
        // Returns a new instance constructed from the stored parameters rather than the stored
        // reference itself; setUser and getUser follow the same pattern.
        return new ConnectionParameters(connectionParameters);
    }

    public void setConnectionParameters(ConnectionParameters connectionParameters)
    {
        Assert.notNull(connectionParameters);
        this.connectionParameters = new ConnectionParameters(connectionParameters);
    }

    public User getUser()
    {
        return new User(user);
    }

    public void setUser(User user)
    {
        Assert.notNull(user);
        this.user = new User(user);
    }

    public ChannelRequest getChannelRequest()
    {
        return channelRequest;
    }

    public void setChannelRequest(ChannelRequest channelRequest)
    {
        Assert.notNull(channelRequest);
        this.channelRequest = channelRequest;
    }

    public String getAddress()
    {
        return connectionParameters.getHost();
    }

    public int getPort()
    {
        return connectionParameters.getPort();
    }

    public long getTimeout()
    {
        return connectionParameters.getConnectionTimeout();
    }

    public void setTimeout(long timeout) throws IOException
    {
        // The cast keeps only the low 32 bits, so a timeout above Integer.MAX_VALUE wraps around.
        connectionParameters.setConnectionTimeout((int) timeout);
    }

    public boolean isClosed()
    {
        // Always reports open, and close below does nothing, so one connector can keep opening
        // connections.
        return false;
    }

    public Connection openConnection() throws IOException
    {
        // Order matters: the client is built first, then the request opens its channel on it. The
        // channel can be read only after execute has set it, and is read under the request's lock,
        // so another thread's execute on the shared request cannot replace it in between.
        ConnectionClient client = configuration.createConnectionClient(connectionParameters, user);
        // A local copy keeps the locked object and the executed object the same even if
        // setChannelRequest runs during this call.
        ChannelRequest request = channelRequest;
        Channel channel;
        try
        {
            synchronized (request)
            {
                request.execute(client);
                channel = request.getChannel();
            }
        }
        catch (IOException e)
        {
            // No connection owns the client yet, so it is closed here.
            client.close();
            throw e;
        }
        return new SshConnection(client, channel, true);
    }

    public void close()
    {

    }
}
