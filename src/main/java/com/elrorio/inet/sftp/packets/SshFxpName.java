/*
 * Carries a list of SftpName entries as an SSH_FXP_NAME reply. readFrom reads the id, then a
 * count, then exactly that many names. writeTo emits the header, a count taken from the list size
 * and then each name in list order, so a round trip keeps the order. The packet owns its list,
 * which is filled once in the constructor.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SshFxpName
        extends SftpPacket {

  public static final int TYPE = 104;

  private final List names = new ArrayList();

  public static com.elrorio.inet.sftp.SftpPacket readFrom(InputStream in, String encoding) throws IOException {
    final long id = SshUint32.readLongFrom(in);

    ArrayList names = new ArrayList();
    // A count of zero, or a negative int, skips the loop and yields an empty packet.
    final int count = SshUint32.readIntFrom(in);

    for (int i = 0; i < count; i++) {
      names.add(SftpName.readFrom(in, encoding));
    }

    final com.elrorio.inet.sftp.SftpPacket packet = new SshFxpName(names);
    packet.setId(id);

    return packet;
  }

  public SshFxpName(List names){
    super(TYPE);

    Assert.notNull(names);

    // The entries are copied, so later changes to the caller's list do not reach this packet.
    this.names.addAll(names);
  }

  public SftpName[] getNames()
  {
    // Returns a new array on each call, holding the stored objects themselves.
    return (SftpName[]) names.toArray(new SftpName[0]);
  }

  public void writeTo(OutputStream out, String encoding) throws IOException
  {
    super.writeTo(out, encoding);

    (new SshUint32(names.size())).writeTo(out);
    Iterator i = names.iterator();

    while (i.hasNext()) {
      SftpName name = (SftpName)i.next();
      name.writeTo(out, encoding);
    }
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("SSH_FXP_NAME").append(", ");

    // Joins entries with "; ", so two entries A and B give "SSH_FXP_NAME, A; B".
    for (int i = 0; i < names.size(); i++) {
      buf.append(names.get(i));

      if (i < names.size() - 1) {
        buf.append("; ");
      }
    }

    return buf.toString();
  }

}
