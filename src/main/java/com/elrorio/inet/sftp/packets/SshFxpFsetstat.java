/*
 * Requests that attributes be applied to a file opened by handle. readFrom reads the id, the
 * handle and then the attributes, in the same order writeTo emits them after the header. The id is
 * set on the built packet because the constructor takes none, and accept routes the packet to
 * PacketDispatcher.onSshFxpFsetstat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetstat
        extends SftpPacket
        implements Dispatchable{

  public static final int TYPE = 10;

  private final byte[] handle;
  private final SftpFileAttributes attrs;

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    final long id = SshUint32.readLongFrom(in);
    byte[] handle = SshString.readValue(in);
    SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);
    final com.elrorio.inet.sftp.SftpPacket packet = new SshFxpFsetstat(handle, attrs);
    packet.setId(id);

    return packet;
  }

  /**
   * Both arguments must be non-null. The handle array is stored without a copy.
   */
  public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs)
  {
    super(TYPE);

    Assert.notNull(handle);
    Assert.notNull(attrs);

    this.handle = handle;
    this.attrs = attrs;
  }

  public byte[] getHandle()
  {
    return handle;
  }

  public SftpFileAttributes getAttrs()
  {
    return attrs;
  }

  public void writeTo(OutputStream out, String encoding) throws IOException {
    super.writeTo(out, encoding);

    SshString.writeValue(handle, out);
    attrs.writeTo(out, encoding);
  }

  public com.elrorio.inet.sftp.SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    Assert.notNull(dispatcher);

    return dispatcher.onSshFxpFsetstat(this);
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("SSH_FXP_FSETSTAT");
    buf.append(", handle: ");

    // Prints each handle byte as a signed decimal separated by spaces, then appends the
    // attributes' own toString.
    for (int i = 0; i < handle.length; i++) {
      buf.append(handle[i]);

      if (i < handle.length - 1) {
        buf.append(' ');
      }
    }

    buf.append(", attributes: ").append(attrs);

    return buf.toString();
  }

}
