/*
 * Carries the protocol version in an SSH_FXP_INIT packet, which, unlike the other packets here,
 * has no request id. readFrom reads only the version, so the caller must already have consumed the
 * type byte. writeTo writes the type byte and the version itself rather than calling the
 * superclass writer.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpInit
        extends SftpPacket
        implements Dispatchable {

  public static final int TYPE = 1;

  private final int version;

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    // The version is read as an int.
    int version = SshUint32.readIntFrom(in);
    return new SshFxpInit(version);
  }

  public SshFxpInit(int version) {
    super(TYPE);

    this.version = version;
  }

  public int getVersion()
  {
    return version;
  }

  public void writeTo(OutputStream out, String encoding) throws IOException
  {
    Assert.notNull(out);

    // Only the type byte comes before the version. This is the layout that readFrom, plus the
    // caller's type read, expects.
    SshByte.writeIntTo(type, out);
    SshUint32.writeIntTo(version, out);
  }

  public com.elrorio.inet.sftp.SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
    Assert.notNull(dispatcher);

    return dispatcher.onSshFxpInit(this);
  }

  public String toString() {
    return "SSH_FXP_INIT, version: " + version;
  }

}
