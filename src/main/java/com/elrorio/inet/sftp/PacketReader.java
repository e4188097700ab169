package com.elrorio.inet.sftp;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * PacketReader - SFTP packet reader
 */
public final class PacketReader
{

    final private DataInputStream in;

    /**
     * Packet classes by packet type number.
     */
    final private Map packets = Collections.synchronizedMap(new HashMap());

    private volatile boolean closed;

    /**
     * Creates a new PacketReader
     *
     * @param in InputStream object
     */
    public PacketReader(InputStream in)
    {
        Assert.notNull(in);
        this.in = new DataInputStream(in);
        closed = false;
    }

    /**
     * Registers the class built for packets of the given type. A later registration of the same
     * type replaces the earlier one.
     *
     * @param type packet type
     * @param packetClass SftpPacket subclass with a static readFrom(InputStream, String)
     */
    public void registerPacket(int type, Class packetClass)
    {
        Assert.notNull(packetClass);
        packets.put(Integer.valueOf(type), packetClass);
    }

    public void unregisterPacket(int type)
    {
        packets.remove(Integer.valueOf(type));
    }

    public boolean knowsPacket(int type)
    {
        return packets.containsKey(Integer.valueOf(type));
    }

    /**
     * Reads one packet: uint32 length, byte type, body. The packet class reads the body from a
     * stream that holds this packet alone.
     *
     * @param charset charset of the strings in the packet
     * @return packet read
     * @throws IOException on I/O error or end of stream; SftpException for an unknown type
     */
    public SftpPacket readPacket(String charset) throws IOException
    {
        ensureNotClosed();

        int length = in.readInt();
        if (length < 1)
            throw new SftpException("bad packet length: " + length);
        byte[] data = new byte[length];
        in.readFully(data);

        int type = data[0] & 0xff;
        Class packetClass = (Class) packets.get(Integer.valueOf(type));
        if (packetClass == null)
            throw new SftpException("unknown packet type: " + type);

        return SftpPacket.readFrom(new ByteArrayInputStream(data, 1, length - 1), packetClass, charset);
    }

    /**
     * Closes this reader and its underlying input stream
     */
    public synchronized void close()
    {
        if (closed) return;
        closed = true;
        try
        {
            in.close();
        }
        catch (IOException ignore)
        {
        }
    }

    private void ensureNotClosed()
    {
        if (closed)
            throw new IllegalStateException("reader is closed");
    }

}
