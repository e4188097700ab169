/*
 * Models the SFTP version packet of type 2: a version number followed by zero or more name/data
 * extension pairs. readFrom decodes pairs until the stream reports no available bytes, the
 * constructor copies them into its own map, and writeTo writes the type byte, the version and
 * every pair, with no request id.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SshFxpVersion extends SftpPacket
{
   /**
    * Packet type.
    */
   public final static int TYPE = 2;

   private final int version;
   private final Map extensions = new HashMap();

   public static SftpPacket readFrom(InputStream in, String charset) throws IOException
   {
      // No request id is read here; the version number comes first.
      int version = SshUint32.readIntFrom(in);

      final Map extensions = new HashMap();
      String name;

      // Depends on available() reaching zero at the end of the packet, so the stream must hold
      // only this packet's bytes or later data would be read as extensions.
      while (in.available() > 0)
      {
         name = SshString.readValue(in, charset);

         byte[] extension = SshString.readValue(in);

         // A repeated name keeps only its last data, because put replaces the earlier entry.
         extensions.put(name, extension);
      }

      return new SshFxpVersion(version, extensions);
   }

   public SshFxpVersion(int version, Map extensions)
   {
      super(TYPE);

      Assert.notNull(extensions);

      this.version = version;

      // Copies the entries, so later changes to the caller's map do not alter this packet.
      this.extensions.putAll(extensions);
   }

   public int getVersion()
   {
      return version;
   }

   public Map getExtensions()
   {
      return Collections.unmodifiableMap(extensions);
   }

   public void writeTo(OutputStream out, String charset) throws IOException
   {
      Assert.notNull(out);

      // Writes the type itself instead of calling super.writeTo, so no id is emitted, matching
      // readFrom.
      SshByte.writeIntTo(type, out);
      SshUint32.writeIntTo(version, out);

      // HashMap order is unspecified, so extensions may be written in a different order than they
      // were read.
      Iterator i = extensions.entrySet().iterator();

      Map.Entry entry;

      while (i.hasNext())
      {
         entry = (Map.Entry) i.next();

         SshString.writeValue((String) entry.getKey(), charset, out);
         SshString.writeValue((byte[]) entry.getValue(), out);
      }
   }

   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      buf.append("SSH_FXP_VERSION");
      buf.append(", version: ").append(version);

      Iterator i = extensions.entrySet().iterator();

      while (i.hasNext())
      {
         Map.Entry entry = (Map.Entry) i.next();

         buf.append(", ").append(entry.getKey());
         buf.append(": ");
         // Data bytes print as signed decimals separated by spaces, e.g. bytes 1 and 0xFF give "1
         // -1".
         byte[] value = (byte[]) entry.getValue();

         for (int j = 0; j < value.length; j++)
         {
            buf.append(value[j]);

            if (j < value.length - 1)
            {
               buf.append(' ');
            }
         }
      }

      return buf.toString();
   }
}
