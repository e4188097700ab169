/*
 * Carries one SftpFileAttributes block as an SSH_FXP_ATTRS packet. readFrom reads the request id
 * and then the attributes, and writeTo emits the superclass header followed by the same
 * attributes, so the two must keep the same field order. The class has no accept method, so it is
 * never routed through a PacketDispatcher.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpAttrs
        extends SftpPacket{

  public static final int TYPE = 105;

  private final SftpFileAttributes attrs;

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    final long id = SshUint32.readLongFrom(in);
    // The attributes are decoded with the caller's encoding. The id is set after construction
    // because the public constructor takes none.
    final com.elrorio.inet.sftp.SftpPacket packet = new SshFxpAttrs(SftpFileAttributes.readFrom(in, encoding));
    packet.setId(id);

    return packet;
  }

  public SshFxpAttrs(SftpFileAttributes attrs)
  {
    super(TYPE);

    Assert.notNull(attrs);

    this.attrs = attrs;
  }

  public SftpFileAttributes getAttrs()
  {
    return attrs;
  }

  public void writeTo(OutputStream out, String encoding) throws IOException {
    super.writeTo(out, encoding);

    attrs.writeTo(out, encoding);
  }

  public String toString()
  {
    return "SSH_FXP_ATTRS, attributes: " + attrs;
  }

}
