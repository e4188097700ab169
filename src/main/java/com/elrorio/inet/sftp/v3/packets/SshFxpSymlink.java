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
 * Represents an SSH_FXP_SYMLINK SFTP message.
 */
public class SshFxpSymlink extends SftpPacket implements Dispatchable {


    /**
     * SFTP packet type value.
     */
    public static final int TYPE = 0x14;

    private final String linkPath;
    private final String targetPath;

    /**
     * Creates a new <code>SshFxpSymlink</code> object by reading the necessary
     * data from the specified input stream.
     *
     * @param in      data input stream.
     * @param charset charset.
     * @return new packet.
     * @throws IOException if an I/O error occurs.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The target path comes first, the same order writeTo uses.
        String targetPath = SshString.readValue(in, charset);
        SftpPacket packet = new SshFxpSymlink(SshString.readValue(in, charset), targetPath);
        packet.setId(id);
        return packet;
    }

    /**
     * Constructs <code>SshFxpSymlink</code> instance.
     *
     * @param linkPath   link path.
     * @param targetPath target path.
     */
    public SshFxpSymlink(String linkPath, String targetPath) {
        // Null paths are rejected. Empty strings are sent as they are.
        super(TYPE);
        Assert.notNull(linkPath);
        Assert.notNull(targetPath);
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    /**
     * Returns link path.
     *
     * @return link path.
     */
    public String getLinkPath() {
        return linkPath;
    }

    /**
     * Returns target path.
     *
     * @return target path.
     */
    public String getTargetPath() {
        return targetPath;
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        // After the base header, the target path is written before the link path: OpenSSH and
        // Apache MINA SSHD read them in this order, the reverse of the draft. readFrom relies on
        // that order, so both must change together.
        super.writeTo(out, charset);
        SshString.writeValue(targetPath, charset, out);
        SshString.writeValue(linkPath, charset, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        // Only a PacketDispatcher3 can handle this packet. Another dispatcher type fails the cast
        // with ClassCastException.
        return ((PacketDispatcher3) dispatcher).onSshFxpSymlink(this);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_FXP_SYMLINK");
        buf.append(", link path: ").append(linkPath);
        buf.append(", target path: ").append(targetPath);
        return buf.toString();
    }

}
