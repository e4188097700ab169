/*
 * Carries a directory-read request for a handle. readFrom reads the id and the handle, and the
 * private constructor sets the id after the public constructor has checked the handle. writeTo
 * emits the header followed by the handle, and accept routes the packet to
 * PacketDispatcher.onSshFxpReaddir.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReaddir
        extends SftpPacket
        implements Dispatchable{

  public static final int TYPE = 12;

  private final byte[] handle;

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    final long id = SshUint32.readLongFrom(in);

    return new SshFxpReaddir(id, SshString.readValue(in));
  }

  private SshFxpReaddir(long id, byte[] handle){
    this(handle);

    setId(id);
  }

  /**
   * The handle must be non-null. It is stored without a copy, so getHandle returns the caller's
   * array.
   */
  public SshFxpReaddir(byte[] handle)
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

    return dispatcher.onSshFxpReaddir(this);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("SSH_FXP_READDIR");
    buf.append(", handle: ");

    // An empty handle prints as "SSH_FXP_READDIR, handle: ", with nothing after the label.
    for (int i = 0; i < handle.length; i++) {
      buf.append(handle[i]);

      if (i < handle.length - 1) {
        buf.append(' ');
      }
    }

    return buf.toString();
  }

}
