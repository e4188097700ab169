package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request to delete a file; after the base fields, the body is one string, the file name.
 */
public class SshFxpRemove extends SftpPacket implements Dispatchable
{
   /**
    * Packet type.
    */
   public final static int TYPE = 13;

   private final String fileName;

   public static SftpPacket readFrom(InputStream in, String charset) throws IOException
   {
      // The id precedes the file name on the wire, so it must be read first.
      final long id = SshUint32.readLongFrom(in);

      return new SshFxpRemove(id, SshString.readValue(in, charset));
   }

   /**
    * Only readFrom uses this: the public constructor does the null check, then the decoded id is
    * set.
    */
   private SshFxpRemove(long id, String fileName)
   {
      this(fileName);
      setId(id);
   }

   /**
    * Constructs a new instance of the class.
    *
    * @param fileName filename of file to remove.
    */
   public SshFxpRemove(String fileName)
   {
      super(TYPE);

      // Null fails here; an empty name is accepted and sent as is.
      Assert.notNull(fileName);

      this.fileName = fileName;
   }

   public String getFileName()
   {
      return fileName;
   }

   /**
    * @see com.elrorio.inet.sftp.SftpPacket#writeTo(OutputStream,String)
    */

   public void writeTo(OutputStream out, String charset) throws IOException
   {
      super.writeTo(out, charset);

      SshString.writeValue(fileName, charset, out);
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

      return dispatcher.onSshFxpRemove(this);
   }

   public String toString()
   {
      return "SSH_FXP_REMOVE, filename: " + fileName;
   }
}
