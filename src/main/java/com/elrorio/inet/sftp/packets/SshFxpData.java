/*
 * Holds a data payload as an SSH_FXP_DATA packet and always works on its own copy of the bytes.
 * readFrom reads the id and the data, and writeTo emits the header followed by the bytes. The
 * class has no accept method.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpData
        extends SftpPacket{

  public static final int TYPE = 103;

  private final byte[] data;

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    final long id = SshUint32.readLongFrom(in);

    return new SshFxpData(id, SshString.readValue(in));
  }

  private SshFxpData(long id, byte[] data){
    this(data);

    setId(id);
  }

  public SshFxpData(byte[] data)
  {
    // A null array fails here, on data.length, before any other check runs.
    this(data, 0, data.length);
  }

  /**
   * Copies len bytes starting at offset, so offset 2 and len 3 on a 10-byte array takes indexes 2
   * to 4. A negative len fails when the array is allocated, and a range that runs past the end
   * fails in arraycopy.
   */
  public SshFxpData(byte[] data, int offset, int len)
  {
    super(TYPE);

    this.data = new byte[len];
    System.arraycopy(data, offset, this.data, 0, this.data.length);
  }

  public byte[] getData()
  {
    return data;
  }

  public void writeTo(OutputStream out, String encoding) throws IOException
  {
    super.writeTo(out, encoding);

    SshString.writeValue(data, out);
  }

  public String toString()
  {
    // The payload is left out of the text.
    return "SSH_FXP_DATA";
  }

}
