/*
 * Requests that a file be opened, carrying a file name, open flags, an access mask and initial
 * attributes. readFrom reads the id, the name, one SftpFileOpenFlags value and the attributes,
 * then splits the flags into a JFileOpenFlags and a JAcl.Mask for the constructor. writeTo
 * reverses this, and writeFlags merges the two back into one field placed between the name and the
 * attributes. The fields are protected and writeFlags can be overridden, so a subclass can change
 * the flags layout while reusing the rest of writeTo. accept routes the packet to
 * PacketDispatcher.onSshFxpOpen.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpen
        extends SftpPacket
        implements Dispatchable {

  public static final int TYPE = 3;

  /**
   * These fields are protected and final, so subclasses can read the constructor's values but
   * cannot replace them.
   */
  protected final String fileName;
  protected final JFileOpenFlags flags;
  protected final JAcl.Mask accessType;
  protected final SftpFileAttributes attrs;

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    final long id = SshUint32.readLongFrom(in);
    String fileName = SshString.readValue(in, encoding);
    // Both the open mode and the access mask are taken from this one decoded field.
    SftpFileOpenFlags flags = SftpFileOpenFlags.readFrom(in, encoding);
    SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);
    final com.elrorio.inet.sftp.SftpPacket packet = new SshFxpOpen(fileName, flags.asOpenFlags(), flags.asAccessType(), attrs);
    packet.setId(id);

    return packet;
  }

  /**
   * All four arguments must be non-null. The path parameter is stored as fileName.
   */
  public SshFxpOpen(String path, JFileOpenFlags flags, JAcl.Mask accessType, SftpFileAttributes attrs) {
    super(TYPE);

    Assert.notNull(path);
    Assert.notNull(flags);
    Assert.notNull(accessType);
    Assert.notNull(attrs);

    this.fileName = path;
    this.flags = flags;
    this.accessType = accessType;
    this.attrs = attrs;
  }

  public String getFileName()
  {
    return fileName;
  }

  public JFileOpenFlags getFlags()
  {
    return flags;
  }

  public JAcl.Mask getAccessType()
  {
    return accessType;
  }

  public SftpFileAttributes getAttrs()
  {
    return attrs;
  }

  public void writeTo(OutputStream out, String encoding) throws IOException
  {
    super.writeTo(out, encoding);

    SshString.writeValue(fileName, encoding, out);
    // This call must stay between the name and the attributes, because that is the order readFrom
    // decodes them in.
    writeFlags(out);
    attrs.writeTo(out, encoding);
  }

  /**
   * Writes the pflags field; a later protocol version writes its own form.
   */
  protected void writeFlags(OutputStream out) throws IOException
  {
    SftpFileOpenFlags.writeFlagsTo(flags, accessType, out);
  }

  public com.elrorio.inet.sftp.SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    Assert.notNull(dispatcher);

    return dispatcher.onSshFxpOpen(this);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("SSH_FXP_OPEN");
    buf.append(", file name: ").append(fileName);
    buf.append(", flags: ").append(flags);
    buf.append(", access type: ").append(accessType);
    buf.append(", attributes: ").append(attrs);

    return buf.toString();
  }

}
