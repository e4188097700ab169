package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.util.ConnectionParameters;

public class X11Client extends Channel {

    protected static Parameters open(long no, long windowSize, long packetSize, ConnectionParameters params, Connection connection) {
        return null;
    }


    public X11Client(long no, long windowSize, long packetSize, ConnectionParameters params, Connection connection) {
        super(open(no, windowSize, packetSize, params, connection), connection);
        // Registers this channel with the connection once the superclass constructor has taken the
        // parameters from open.
        this.connection.addChannel(this);
    }

}
