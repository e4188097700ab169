package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request to store data at an offset in an open handle; after the base fields, the wire holds the
 * handle, a 64-bit offset, then the data.
 */
public class SshFxpWrite extends SftpPacket implements Dispatchable
{
   /**
    * Packet type.
    */
   public final static int TYPE = 6;

   private final byte[] handle;
   private final long offset;
   private final byte[] data;

   public static SftpPacket readFrom(InputStream in, String charset) throws IOException
   {
      final long id = SshUint32.readLongFrom(in);
      // Arguments are evaluated left to right, so handle, offset and data are read in wire order.
      final SftpPacket packet = new SshFxpWrite(SshString.readValue(in), SshUint64.readLongFrom(in), SshString.readValue(in));
      packet.setId(id);

      return packet;
   }

   /**
    * Constructs a new instance of the class.
    *
    * @param handle valid handle
    * @param offset offset of first byte to be written.
    * @param data   data to be written.
    */
   public SshFxpWrite(byte[] handle, long offset, byte[] data)
   {
      super(TYPE);

      Assert.notNull(handle);
      // Only null is rejected; empty arrays pass.
      Assert.notNull(data);

      // Arrays are kept by reference; getHandle and getData hand back the same arrays.
      this.handle = handle;
      this.offset = offset;
      this.data = data;
   }

   public byte[] getHandle()
   {
      return handle;
   }

   public long getOffset()
   {
      return offset;
   }

   public byte[] getData()
   {
      return data;
   }

   /**
    * @see com.elrorio.inet.sftp.SftpPacket#writeTo(OutputStream,String)
    */

   public void writeTo(OutputStream out, String charset) throws IOException
   {
      super.writeTo(out, charset);

      SshString.writeValue(handle, out);
      SshUint64.writeLongTo(offset, out);
      SshString.writeValue(data, out);
   }

   /**
    * Enables PacketLayer implementations (clients, servers) to execute abstract
    * code on packet received. Implements Visitor design pattern.
    *
    * @param dispatcher dispatcher.
    * @return resulting packet.
    * @throws IOException if write to output stream fails.
    */
   public SftpPacket accept(PacketDispatcher dispatcher) throws IOException

   {
      Assert.notNull(dispatcher);

      return dispatcher.onSshFxpWrite(this);
   }

   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      buf.append("SSH_FXP_WRITE");
      buf.append(", handle: ");

      // Data is left out; the handle prints as signed bytes, e.g. {0, -1} gives "0 -1".
      for (int i = 0; i < handle.length; i++)
      {
         buf.append(handle[i]);

         if (i < handle.length - 1)
         {
            buf.append(' ');
         }
      }

      buf.append(", offset: ").append(offset);

      return buf.toString();
   }
}
