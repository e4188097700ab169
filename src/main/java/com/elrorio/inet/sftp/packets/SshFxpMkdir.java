/*
 * Requests the creation of a directory at a path, with initial attributes. readFrom reads the id,
 * the path in the caller's encoding and then the attributes, in the same order writeTo emits them
 * after the header. Both reads are arguments to one constructor call, and Java evaluates arguments
 * left to right, so the path is always read before the attributes. accept routes the packet to
 * PacketDispatcher.onSshFxpMkdir.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpMkdir
        extends SftpPacket
        implements Dispatchable{

  public static final int TYPE = 14;

  private final String path;
  private final SftpFileAttributes attrs;

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    final long id = SshUint32.readLongFrom(in);
    final com.elrorio.inet.sftp.SftpPacket packet = new SshFxpMkdir(SshString.readValue(in, encoding), SftpFileAttributes.readFrom(in, encoding));
    packet.setId(id);

    return packet;
  }

  /**
   * Both the path and the attributes must be non-null.
   */
  public SshFxpMkdir(String path, SftpFileAttributes attrs)
  {
    super(TYPE);

    Assert.notNull(path);
    Assert.notNull(attrs);

    this.path = path;
    this.attrs = attrs;
  }

  public String getPath()
  {
    return path;
  }

  public SftpFileAttributes getAttrs()
  {
    return attrs;
  }

  public void writeTo(OutputStream out, String encoding) throws IOException
  {
    super.writeTo(out, encoding);

    SshString.writeValue(path, encoding, out);
    attrs.writeTo(out, encoding);
  }

  public com.elrorio.inet.sftp.SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    Assert.notNull(dispatcher);

    return dispatcher.onSshFxpMkdir(this);
  }

  public String toString() {
    // Yields text such as "SSH_FXP_MKDIR, path: /tmp/a, attributes: ", followed by the attributes'
    // own text.
    StringBuffer buf = new StringBuffer();
    buf.append("SSH_FXP_MKDIR");
    buf.append(", path: ").append(path);
    buf.append(", attributes: ").append(attrs);

    return buf.toString();
  }

}
