/*
 * Asks for the attributes of a file opened by handle. readFrom reads the request id and the
 * handle, builds the packet and only then sets the id. writeTo emits the header followed by the
 * handle, and accept passes the packet to PacketDispatcher.onSshFxpFstat.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFstat
        extends SftpPacket
        implements Dispatchable{

  public static final int TYPE = 8;

  private final byte[] handle;

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    final long id = SshUint32.readLongFrom(in);
    final com.elrorio.inet.sftp.SftpPacket packet = new SshFxpFstat(SshString.readValue(in));
    packet.setId(id);

    return packet;
  }

  /**
   * The handle must be non-null. It is kept by reference, so getHandle returns that same array.
   */
  public SshFxpFstat(byte[] handle)
  {
    super(TYPE);

    Assert.notNull(handle);

    this.handle = handle;
  }

  public byte[] getHandle()
  {
    return handle;
  }

  public void writeTo(OutputStream out, String encoding)	throws IOException
  {
    super.writeTo(out, encoding);

    SshString.writeValue(handle, out);
  }

  public com.elrorio.inet.sftp.SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    Assert.notNull(dispatcher);

    return dispatcher.onSshFxpFstat(this);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("SSH_FXP_FSTAT");
    buf.append(", handle: ");

    // A handle {7, 0} produces "SSH_FXP_FSTAT, handle: 7 0".
    for (int i = 0; i < handle.length; i++) {
      buf.append(handle[i]);

      if (i < handle.length - 1) {
        buf.append(' ');
      }
    }

    return buf.toString();
  }

}
