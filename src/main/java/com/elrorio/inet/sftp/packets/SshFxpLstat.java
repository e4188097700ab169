/*
 * Asks for the attributes of a path as an SSH_FXP_LSTAT packet. The path is turned into bytes and
 * back using the caller's encoding, so both sides must use the same encoding for names to
 * round-trip. readFrom reads the id and then the path, and accept routes the packet to
 * PacketDispatcher.onSshFxpLstat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstat
        extends SftpPacket
        implements Dispatchable{

  public static final int TYPE = 7;

  private final String path;

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    final long id = SshUint32.readLongFrom(in);
    final com.elrorio.inet.sftp.SftpPacket packet = new SshFxpLstat(SshString.readValue(in, encoding));
    packet.setId(id);

    return packet;
  }

  /**
   * A null path is refused, but an empty string passes.
   */
  public SshFxpLstat(String path)
  {
    super(TYPE);

    Assert.notNull(path);

    this.path = path;
  }

  public String getPath()
  {
    return path;
  }

  public void writeTo(OutputStream out, String encoding) throws IOException
  {
    super.writeTo(out, encoding);

    SshString.writeValue(path, encoding, out);
  }

  public com.elrorio.inet.sftp.SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    Assert.notNull(dispatcher);

    return dispatcher.onSshFxpLstat(this);
  }

  public String toString() {
    return "SSH_FXP_LSTAT, path: " + path;
  }

}
