/*
 * Adapts one SSH channel and its connection client to the generic Connection interface. Data
 * streams and the closed state come from the channel, while addresses, ports and the timeout are
 * read from the transport's socket. The owner flag decides whether closing also closes the
 * connection client, so several channels can share one client and only the owner tears it down.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshConnection implements Connection {

    private com.elrorio.inet.ssh.connection.ConnectionClient connection;
    private Channel channel;
    private boolean owner;


    public SshConnection(com.elrorio.inet.ssh.connection.ConnectionClient connection, Channel channel, boolean owner) {
        Assert.notNull(connection);
        Assert.notNull(channel);
        this.connection = connection;
        this.channel = channel;
        this.owner = owner;
    }


    public String getRemoteAddress() {
        return connection.getTransport().getSocket().getInetAddress().getHostAddress();
    }

    public int getRemotePort() {
        return connection.getTransport().getSocket().getPort();
    }


    public String getLocalAddress() {
        return connection.getTransport().getSocket().getLocalAddress().getHostAddress();
    }

    public int getLocalPort() {
        return connection.getTransport().getSocket().getLocalPort();
    }

    public long getTimeout() throws IOException {
        return connection.getTransport().getSocket().getSoTimeout();
    }

    /**
     * The timeout is the read timeout of the transport's socket, so it affects every channel
     * sharing this connection client. The long value is cast to int when set.
     */
    public void setTimeout(long timeout) throws IOException {
        connection.getTransport().getSocket().setSoTimeout((int) timeout);
    }


    public InputStream getInputStream() throws IOException {
        return channel.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return channel.getOutputStream();
    }


    /**
     * Reports only the channel's state; the connection client may still be open.
     */
    public boolean isClosed() {
        return channel.isClosed();
    }


    public com.elrorio.inet.ssh.connection.ConnectionClient getConnection() {
        return connection;
    }

    public Channel getChannel() {
        return channel;
    }

    public boolean isOwner() {
        return owner;
    }


    public void close() {
        channel.close();
        if (owner) {
            connection.close();
        }
    }

}
