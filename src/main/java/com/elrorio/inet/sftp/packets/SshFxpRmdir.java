package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request to remove a directory; after the base fields, the body is the directory path alone.
 */
public class SshFxpRmdir extends SftpPacket implements Dispatchable
{
   /**
    * Packet type.
    */
   public final static int TYPE = 15;

   private final String path;

   public static SftpPacket readFrom(InputStream in, String charset) throws IOException
   {
      // The id is read first because it precedes the path in the stream.
      final long id = SshUint32.readLongFrom(in);

      return new SshFxpRmdir(id, SshString.readValue(in, charset));
   }

   /**
    * Reached only from readFrom; it chains to the public constructor so a decoded path gets the
    * same null check, then sets the id.
    */
   private SshFxpRmdir(long id, String path)
   {
      this(path);
      setId(id);
   }

   /**
    * Constructs a new instance of the class with path of the directory to remove.
    *
    * @param path the directory path.
    */
   public SshFxpRmdir(String path)
   {
      super(TYPE);

      // Only null is rejected; empty paths are not.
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

      return dispatcher.onSshFxpRmdir(this);
   }

   public String toString()
   {
      return "SSH_FXP_RMDIR, path: " + path;
   }
}
