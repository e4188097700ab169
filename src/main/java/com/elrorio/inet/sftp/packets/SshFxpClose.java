/*
 * Represents a close request that names an opaque handle. readFrom reads the request id and the
 * handle, then builds the packet through the private constructor, which sets the id once the
 * public constructor has checked the handle. writeTo emits the header and then the handle, and
 * accept hands the packet to PacketDispatcher.onSshFxpClose.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpClose
        extends SftpPacket
        implements Dispatchable {

  public static final int TYPE = 4;

  private final byte[] handle;

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    final long id = SshUint32.readLongFrom(in);

    return new SshFxpClose(id, SshString.readValue(in));
  }

  private SshFxpClose(long id, byte[] handle){
    this(handle);

    setId(id);
  }

  /**
   * The array is kept by reference, so any later change the caller makes to it shows up in
   * getHandle and writeTo.
   */
  public SshFxpClose(byte[] handle)
  {
    super(TYPE);

    Assert.notNull(handle);

    this.handle = handle;
  }

  public byte[] getHandle()
  {
    return handle;
  }

  public void writeTo(OutputStream out, String encoding) throws IOException
  {
    super.writeTo(out, encoding);

    SshString.writeValue(handle, out);
  }

  public com.elrorio.inet.sftp.SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    Assert.notNull(dispatcher);

    return dispatcher.onSshFxpClose(this);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("SSH_FXP_CLOSE");
    buf.append(", handle: ");

    // Bytes print as signed decimals joined by single spaces, so {1, -2} gives "handle: 1 -2". An
    // empty handle leaves nothing after the label.
    for (int i = 0; i < handle.length; i++) {
      buf.append(handle[i]);

      if (i < handle.length - 1) {
        buf.append(' ');
      }
    }

    return buf.toString();
  }

}
