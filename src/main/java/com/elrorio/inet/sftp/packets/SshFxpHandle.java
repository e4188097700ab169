/*
 * Returns an opaque handle as an SSH_FXP_HANDLE packet. readFrom reads the id and the handle, and
 * the private constructor sets the id after the public constructor has checked the handle. writeTo
 * emits the header followed by the handle. The class has no accept method, so it is never
 * dispatched through Dispatchable.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpHandle
        extends SftpPacket {

  public static final int TYPE = 102;

  private final byte[] handle;

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    final long id = SshUint32.readLongFrom(in);

    return new SshFxpHandle(id, SshString.readValue(in));
  }

  private SshFxpHandle(long id, byte[] handle){
    this(handle);

    setId(id);
  }

  public SshFxpHandle(byte[] handle)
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

  public String toString() {
    StringBuffer buf = new StringBuffer("SSH_FXP_HANDLE");
    buf.append(", handle: ");

    // Bytes print as signed decimals, so a byte holding 0xC8 shows as -56.
    for (int i = 0; i < handle.length; i++) {
      buf.append(handle[i]);

      if (i < handle.length - 1) {
        buf.append(' ');
      }
    }

    return buf.toString();
  }

}
