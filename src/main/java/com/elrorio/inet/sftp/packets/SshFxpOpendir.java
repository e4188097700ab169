/*
 * Requests that a directory be opened by path. readFrom reads the id and the path in the caller's
 * encoding and passes both to the private constructor, which checks the path through the public
 * constructor and then sets the id. writeTo emits the header and the path, and accept routes the
 * packet to PacketDispatcher.onSshFxpOpendir.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpendir
        extends SftpPacket
        implements Dispatchable{

  public static final int TYPE = 11;

  private final String path;

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    final long id = SshUint32.readLongFrom(in);

    return new SshFxpOpendir(id, SshString.readValue(in, encoding));
  }

  private SshFxpOpendir(long id, String path){
    this(path);

    setId(id);
  }

  public SshFxpOpendir(String path)
  {
    super(TYPE);

    // Only null is refused; the text of the path is not checked.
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

    return dispatcher.onSshFxpOpendir(this);
  }

  public String toString() {
    return "SSH_FXP_OPENDIR, path: " + path;
  }

}
