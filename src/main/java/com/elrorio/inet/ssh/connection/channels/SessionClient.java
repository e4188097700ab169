package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A "session" channel: it runs a command or a subsystem on the server, whose input and output
 * are the channel streams.
 */
public class SessionClient extends Channel {

    public static final String CHANNEL_TYPE = "session";


    /**
     * Opens a session channel with the given local window and packet sizes.
     *
     * @throws com.elrorio.inet.ssh.connection.OpenFailureException if the server refuses it
     */
    public static SessionClient create(long windowSize, int packetSize, Connection connection)
            throws IOException, ConnectionException {
        Assert.notNull(connection);
        long no = connection.getNextChannelId();
        SshMsgChannelOpen request = new SshMsgChannelOpen(CHANNEL_TYPE, no, windowSize, packetSize, new byte[0]);
        SshMsgChannelOpenConfirmation response = connection.requestChannel(request);
        Parameters params = new Parameters(CHANNEL_TYPE, no, windowSize, packetSize, response.getSenderChannel(),
            response.getInitialWindowSize(), response.getMaxPacketSize());
        return new SessionClient(params, connection);
    }


    protected SessionClient(Parameters parameters, Connection connection) {
        super(parameters, connection);
        this.connection.addChannel(this);
    }


    /**
     * Runs the command ("exec"); its output is read from the input stream.
     *
     * @throws ConnectionException if the server refuses to run it
     */
    public void execCommand(String command) throws IOException, ConnectionException {
        Assert.notNull(command);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshString.writeValue(command.getBytes("UTF-8"), out);
        if (!sendRequest("exec", true, out.toByteArray())) {
            throw new ConnectionException("command refused: " + command);
        }
    }

    /**
     * Starts the subsystem ("sftp"); without a reply the request is taken as granted.
     *
     * @throws ConnectionException if the server refuses to start it
     */
    public void startSubsystem(String name, boolean replyNeeded) throws IOException, ConnectionException {
        Assert.isValidString(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshString.writeValue(name.getBytes("US-ASCII"), out);
        if (!sendRequest("subsystem", replyNeeded, out.toByteArray())) {
            throw new ConnectionException("subsystem refused: " + name);
        }
    }

}
