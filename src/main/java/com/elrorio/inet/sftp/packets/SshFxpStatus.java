/*
 * Models the SFTP status reply of type 101 as a request id plus a single integer code; readFrom
 * decodes the id and then the code, and writeTo emits the superclass output followed by the code.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus extends SftpPacket
{
   /**
    * Packet type.
    */
   public final static int TYPE = 101;

   protected final int code;

   /**
    * Fields are read in the same order writeTo produces them after the superclass part: id first,
    * then code.
    */
   public static SftpPacket readFrom(InputStream in, String charset) throws IOException
   {
      final long id = SshUint32.readLongFrom(in);

      return new SshFxpStatus(id, SshUint32.readIntFrom(in));
   }

   /**
    * Used by readFrom so a decoded reply carries its request id; the public constructor does not
    * set one.
    */
   private SshFxpStatus(long id, int code)
   {
      this(code);
      setId(id);
   }

   /**
    * Constructs a new instance of the class.
    *
    * @param code status code.
    */
   public SshFxpStatus(int code)
   {
      super(TYPE);

      this.code = code;
   }

   public int getCode()
   {
      return code;
   }

   /**
    * @see com.elrorio.inet.sftp.SftpPacket#writeTo(OutputStream,String)
    */

   public void writeTo(OutputStream out, String charset) throws IOException
   {
      super.writeTo(out, charset);

      // The code comes after whatever the superclass writes, so a reader must consume that part
      // first.
      SshUint32.writeIntTo(code, out);
   }

   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      buf.append("SSH_FXP_STATUS");
      buf.append(", code: ").append(code);

      return buf.toString();
   }
}
