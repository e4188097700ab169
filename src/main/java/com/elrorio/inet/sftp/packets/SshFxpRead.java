/*
 * Asks to read len bytes at a 64-bit offset from a file opened by handle. readFrom decodes the id,
 * handle, offset and length, and writeTo writes the handle, offset and length after the header in
 * that same order. accept routes the packet to PacketDispatcher.onSshFxpRead. Unlike the other
 * packets here, this one's id-taking constructor is public.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRead
        extends SftpPacket
        implements Dispatchable {

  public static final int TYPE = 5;

  private final byte[] handle;
  private final long offset;
  private final int len;

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    final long id = SshUint32.readLongFrom(in);

    // Java evaluates constructor arguments left to right, so the handle, the 64-bit offset and the
    // 32-bit length are read in wire order. Reordering these arguments would misread the stream.
    return new SshFxpRead(id, SshString.readValue(in), SshUint64.readLongFrom(in), SshUint32.readIntFrom(in));
  }

  public SshFxpRead(long id, byte[] handle, long offset, int len){
    this(handle, offset, len);

    setId(id);
  }

  /**
   * Only the handle is checked. The offset and len are stored as given, including negative values.
   */
  public SshFxpRead(byte[] handle, long offset, int len)
  {
    super(TYPE);

    Assert.notNull(handle);

    this.handle = handle;
    this.offset = offset;
    this.len = len;
  }

  public byte[] getHandle()
  {
    return handle;
  }

  public long getOffset()
  {
    return offset;
  }

  public int getLen()
  {
    return len;
  }

  public void writeTo(OutputStream out, String encoding) throws IOException
  {
    super.writeTo(out, encoding);

    SshString.writeValue(handle, out);
    SshUint64.writeLongTo(offset, out);
    SshUint32.writeIntTo(len, out);
  }

  public com.elrorio.inet.sftp.SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    Assert.notNull(dispatcher);

    return dispatcher.onSshFxpRead(this);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("SSH_FXP_READ");
    buf.append(", handle: ");

    for (int i = 0; i < handle.length; i++) {
      buf.append(handle[i]);

      if (i < handle.length - 1) {
        buf.append(' ');
      }
    }

    // Yields text such as "SSH_FXP_READ, handle: 1 2, offset: 4096, len: 1024".
    buf.append(", offset: ").append(offset);
    buf.append(", len: ").append(len);

    return buf.toString();
  }

}
