package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents an SSH_FXP_READLINK SFTP message.
 */
public class SshFxpReadlink extends SftpPacket implements Dispatchable {


    /**
     * SFTP packet type value.
     */
    public static final int TYPE = 0x13;

    private final String path;

    /**
     * Creates a new <code>SshFxpReadlink</code> object by reading the necessary
     * data from the specified input stream.
     *
     * @param in      data input stream.
     * @param charset charset.
     * @return new packet.
     * @throws IOException if an I/O error occurs.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        // The wire order after the type is request id, then the link path.
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpReadlink(SshString.readValue(in, charset));
        packet.setId(id);
        return packet;
    }

    /**
     * Constructs <code>SshFxpReadlink</code> instance.
     *
     * @param path request path.
     */
    public SshFxpReadlink(String path) {
        super(TYPE);
        // A null path is rejected. An empty one is sent as is.
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * Returns requested path.
     *
     * @return requested path.
     */
    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        // The base header goes first, then the single path string, matching readFrom.
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        // Only a PacketDispatcher3 can handle this packet. Another dispatcher type fails the cast.
        return ((PacketDispatcher3) dispatcher).onSshFxpReadlink(this);
    }

    public String toString() {
        return "SSH_FXP_READLINK, path: " + path;
    }

}
