package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request asking for a path to be resolved; after the base fields, the body is just the path
 * string.
 */
public class SshFxpRealpath extends SftpPacket implements Dispatchable
{
   /**
    * Packet type.
    */
   public final static int TYPE = 16;

   private final String path;

   public static SftpPacket readFrom(InputStream in, String charset) throws IOException
   {
      // The id comes before the path on the wire, so it has to be read first.
      final long id = SshUint32.readLongFrom(in);

      return new SshFxpRealpath(id, SshString.readValue(in, charset));
   }

   /**
    * Used by readFrom: it delegates so a decoded path gets the same null check, then applies the
    * id read from the stream.
    */
   private SshFxpRealpath(long id, String path)
   {
      this(path);
      setId(id);
   }

   /**
    * Constructs a new instance of the class with path.
    *
    * @param path the relative path.
    */
   public SshFxpRealpath(String path)
   {
      super(TYPE);

      // Null is rejected; an empty path passes.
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

      return dispatcher.onSshFxpRealpath(this);
   }

   public String toString()
   {
      return "SSH_FXP_REALPATH, path: " + path;
   }
}
