package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.channels.Channel;

import java.io.IOException;

/**
 * Defines the channel request to be used by instances of <code>{@link SshConnector}</code> class.
 */
public interface ChannelRequest {

    /**
     * 128 * 1024 = 131072 bytes.
     */
    static final int DEFAULT_WINDOW_SIZE = 128 * 1024;
    static final int DEFAULT_PACKET_SIZE = 32768;


    long getWindowSize();

    int getPacketSize();

    /**
     * The implementations shown store the opened channel, and getChannel returns it.
     */
    void execute(ConnectionClient client) throws IOException, ConnectionException;


    Channel getChannel();

}
