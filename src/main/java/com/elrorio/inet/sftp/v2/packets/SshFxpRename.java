package com.elrorio.inet.sftp.v2.packets;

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
 * Represents an SSH_FXP_RENAME SFTP message.
 */
public class SshFxpRename extends SftpPacket implements Dispatchable {


    /**
     * SFTP packet type value.
     */
    public static final int TYPE = 0x12;

    private final String oldPath;
    private final String newPath;

    /**
     * Creates a new <code>SshFxpRename</code> object by reading the necessary
     * data from the specified input stream.
     *
     * @param in      data input stream.
     * @param charset charset.
     * @return new packet.
     * @throws IOException if an I/O error occurs.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        // The wire order after the type is request id, old path, new path.
        long id = SshUint32.readLongFrom(in);
        // Arguments are evaluated left to right, so the first string read is the old path,
        // matching the order writeTo uses.
        SftpPacket packet = new SshFxpRename(SshString.readValue(in, charset), SshString.readValue(in, charset));
        packet.setId(id);
        return packet;
    }

    /**
     * Constructs <code>SshFxpRename</code> instance.
     *
     * @param oldPath original path.
     * @param newPath new path.
     */
    public SshFxpRename(String oldPath, String newPath) {
        super(TYPE);
        // Null paths are rejected at construction. Empty strings pass and are sent as they are.
        Assert.notNull(oldPath);
        Assert.notNull(newPath);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    /**
     * Returns original path.
     *
     * @return original path.
     */
    public String getOldPath() {
        return oldPath;
    }

    /**
     * Returns new path.
     *
     * @return new path.
     */
    public String getNewPath() {
        return newPath;
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        // The base header goes first, then both paths as SSH strings in the same order readFrom
        // reads them.
        super.writeTo(out, charset);
        SshString.writeValue(oldPath, charset, out);
        SshString.writeValue(newPath, charset, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        // Only a PacketDispatcher2 can handle this packet. Any other dispatcher fails the cast
        // with ClassCastException.
        return ((PacketDispatcher2) dispatcher).onSshFxpRename(this);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_FXP_RENAME");
        buf.append(", old path: ").append(oldPath);
        buf.append(", new path: ").append(newPath);
        return buf.toString();
    }

}
