/*
 * Holds the window size and packet size that a channel request uses when opening a channel, and
 * checks that both are non-negative. The no-argument constructor uses the interface defaults of
 * 131072 and 32768.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Assert;

/**
 * Implements some common functionality related to request definition.
 */
public abstract class AbstractChannelRequest implements ChannelRequest {

    protected long windowSize;
    protected int packetSize;


    protected AbstractChannelRequest(long windowSize, int packetSize) {
        Assert.greaterOrEqual(windowSize, 0L, "Bad window size.");
        this.windowSize = windowSize;
        Assert.greaterOrEqual(packetSize, 0L, "Bad packet size.");
        this.packetSize = packetSize;
    }

    protected AbstractChannelRequest() {
        this(DEFAULT_WINDOW_SIZE, DEFAULT_PACKET_SIZE);
    }


    public long getWindowSize() {
        return windowSize;
    }

    public int getPacketSize() {
        return packetSize;
    }

}
