package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request for the attributes of a path; after the base fields, the body is the path string only.
 */
public class SshFxpStat extends SftpPacket implements Dispatchable
{
   /**
    * Packet type.
    */
   public final static int TYPE = 17;

   private final String path;

   public static SftpPacket readFrom(InputStream in, String charset) throws IOException
   {
      // Read before the path, since the id comes first in the stream.
      final long id = SshUint32.readLongFrom(in);
      final SftpPacket packet = new SshFxpStat(SshString.readValue(in, charset));
      // The public constructor has no id parameter, so the decoded id is applied once the packet
      // exists.
      packet.setId(id);

      return packet;
   }

   /**
    * Constructs a new instance of the class.
    *
    * @param path file path.
    */
   public SshFxpStat(String path)
   {
      super(TYPE);

      // A null path fails here; an empty one is kept.
      Assert.notNull(path);

      this.path = path;
   }

   public String getPath()
   {
      return path;
   }

   /**
    * @see com.elrorio.inet.sftp.SftpPacket#writeTo(OutputStream,String)
    */

   public void writeTo(OutputStream out, String charset) throws IOException
   {
      super.writeTo(out, charset);

      SshString.writeValue(path, charset, out);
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

      return dispatcher.onSshFxpStat(this);
   }

   public String toString()
   {
      return "SSH_FXP_STAT, path: " + path;
   }
}
