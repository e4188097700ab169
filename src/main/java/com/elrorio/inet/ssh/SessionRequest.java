/*
 * Base for requests that open a session channel. Subclasses store the opened session in channel,
 * which getChannel returns and which is null until one is set.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;

public abstract class SessionRequest extends AbstractChannelRequest {

    protected SessionClient channel;
    
    public SessionRequest(long windowSize, int packetSize) {
        super(windowSize, packetSize);
    }


    protected SessionRequest() {
        super();
    }


    public Channel getChannel() {
        return channel;
    }

}
