package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request to change the attributes of a path. writeTo sends the path and then the attributes, and
 * readFrom must consume them in that same order.
 */
public class SshFxpSetstat extends SftpPacket implements Dispatchable
{
   /**
    * Packet type.
    */
   public final static int TYPE = 9;

   private final String path;
   private final SftpFileAttributes attrs;

   public static SftpPacket readFrom(InputStream in, String charset) throws IOException
   {
      final long id = SshUint32.readLongFrom(in);
      // Java evaluates arguments left to right, so the path is read before the attributes,
      // matching the wire order.
      final SftpPacket packet = new SshFxpSetstat(SshString.readValue(in, charset), SftpFileAttributes.readFrom(in, charset));
      // The public constructor takes no id, so the decoded id is set afterwards.
      packet.setId(id);

      return packet;
   }

   /**
    * Constructs a new instance of the class.
    *
    * @param path  file path.
    * @param attrs new attributes.
    */
   public SshFxpSetstat(String path, SftpFileAttributes attrs)
   {
      super(TYPE);

      Assert.notNull(path);
      // Both fields are required; null for either fails here.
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

   /**
    * @see com.elrorio.inet.sftp.SftpPacket#writeTo(OutputStream,String)
    */

   public void writeTo(OutputStream out, String charset) throws IOException
   {
      super.writeTo(out, charset);

      SshString.writeValue(path, charset, out);
      attrs.writeTo(out, charset);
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

      return dispatcher.onSshFxpSetstat(this);
   }

   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      buf.append("SSH_FXP_SETSTAT");
      buf.append(", path: ").append(path);
      // The attributes supply their own text through their toString.
      buf.append(", attributes: ").append(attrs);

      return buf.toString();
   }
}
