/*
 * Reads and writes the attributes block of protocol versions 1 to 3. A 32-bit flags word comes
 * first, and each set bit adds its field in a fixed order, so readFrom and writeTo must keep the
 * same order or every later field is misread. Setters mark a field present by ORing in its bit,
 * and no method clears a bit. Extended pairs are kept in insertion order and written back in that
 * order.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File attributes of protocol versions 1 to 3. Only the fields whose presence bit is set travel on
 * the wire; each setter sets its bit. Times are in seconds.
 */
public class SftpFileAttributes {

  /**
   * UIDGID covers both uid and gid, and ACMODTIME covers both times. Setting one of a pair
   * therefore also sends the other with its current value, which is 0 on a new instance.
   */
  public static final int SSH_FILEXFER_ATTR_SIZE = 0x00000001;
  public static final int SSH_FILEXFER_ATTR_UIDGID = 0x00000002;
  public static final int SSH_FILEXFER_ATTR_PERMISSIONS = 0x00000004;
  public static final int SSH_FILEXFER_ATTR_ACMODTIME = 0x00000008;
  /**
   * This is the top bit, so the int constant is negative; every test uses & and != 0, which works
   * for it.
   */
  public static final int SSH_FILEXFER_ATTR_EXTENDED = 0x80000000;

  protected int flags = 0;
  protected long size;
  protected int uid;
  protected int gid;
  protected int permissions;
  /**
   * Both times are held as long but travel as 32-bit fields here, unlike the 64-bit times of
   * version 4.
   */
  protected long atime;
  protected long mtime;
  /**
   * Extended attributes by type, each value kept as raw bytes.
   */
  protected final Map extended = new LinkedHashMap();

  /**
   * Reads flags, then each field whose bit is set, in wire order.
   */
  public static SftpFileAttributes readFrom(InputStream in, String charset) throws IOException {
    SftpFileAttributes attrs = new SftpFileAttributes();
    // Example: flags 0x5 (SIZE|PERMISSIONS) reads the 4-byte flags, an 8-byte size and a 4-byte
    // permissions value, 16 bytes in all.
    attrs.flags = SshUint32.readIntFrom(in);

    if ((attrs.flags & SSH_FILEXFER_ATTR_SIZE) != 0) {
      attrs.size = SshUint64.readLongFrom(in);
    }
    if ((attrs.flags & SSH_FILEXFER_ATTR_UIDGID) != 0) {
      attrs.uid = SshUint32.readIntFrom(in);
      attrs.gid = SshUint32.readIntFrom(in);
    }
    if ((attrs.flags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0) {
      attrs.permissions = SshUint32.readIntFrom(in);
    }
    if ((attrs.flags & SSH_FILEXFER_ATTR_ACMODTIME) != 0) {
      attrs.atime = SshUint32.readLongFrom(in);
      attrs.mtime = SshUint32.readLongFrom(in);
    }
    // Comes last because the extended pairs close the block; it reads nothing unless the EXTENDED
    // bit is set.
    attrs.readExtended(in, charset);

    return attrs;
  }

  /**
   * A new instance has no field present, so it is written as flags 0.
   */
  public SftpFileAttributes() {
  }

  /**
   * Writes flags, then each present field, in the order readFrom reads them.
   */
  public void writeTo(OutputStream out, String charset) throws IOException {
    Assert.notNull(out);
    SshUint32.writeIntTo(flags, out);

    if ((flags & SSH_FILEXFER_ATTR_SIZE) != 0) {
      SshUint64.writeLongTo(size, out);
    }
    if ((flags & SSH_FILEXFER_ATTR_UIDGID) != 0) {
      SshUint32.writeIntTo(uid, out);
      SshUint32.writeIntTo(gid, out);
    }
    if ((flags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0) {
      SshUint32.writeIntTo(permissions, out);
    }
    if ((flags & SSH_FILEXFER_ATTR_ACMODTIME) != 0) {
      SshUint32.writeLongTo(atime, out);
      SshUint32.writeLongTo(mtime, out);
    }
    writeExtended(out, charset);
  }

  /**
   * Reads the extended pairs (type, data) when the EXTENDED bit is set.
   */
  protected void readExtended(InputStream in, String charset) throws IOException {
    if ((flags & SSH_FILEXFER_ATTR_EXTENDED) != 0) {
      // The count is used as given, and a count of 0 reads no pairs. A repeated type keeps its
      // first position in the map but takes the later data.
      int count = SshUint32.readIntFrom(in);
      for (int i = 0; i < count; i++) {
        // Java evaluates arguments left to right, so the type string is read before its data,
        // which matches the wire order.
        extended.put(SshString.readValue(in, charset), SshString.readValue(in));
      }
    }
  }

  protected void writeExtended(OutputStream out, String charset) throws IOException {
    if ((flags & SSH_FILEXFER_ATTR_EXTENDED) != 0) {
      // The count is taken from the map, so it matches the pairs written even when duplicates
      // collapsed on read.
      SshUint32.writeIntTo(extended.size(), out);
      for (Iterator i = extended.entrySet().iterator(); i.hasNext(); ) {
        Map.Entry entry = (Map.Entry) i.next();
        // Keys must be String and values byte[]; any other entry type fails here with a
        // ClassCastException.
        SshString.writeValue((String) entry.getKey(), charset, out);
        SshString.writeValue((byte[]) entry.getValue(), out);
      }
    }
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
    // A setter only ORs its bit in, so once a field is present it stays present for every later
    // writeTo.
    flags |= SSH_FILEXFER_ATTR_SIZE;
  }

  public int getUid() {
    return uid;
  }

  public void setUid(int uid) {
    this.uid = uid;
    flags |= SSH_FILEXFER_ATTR_UIDGID;
  }

  public int getGid() {
    return gid;
  }

  public void setGid(int gid) {
    this.gid = gid;
    flags |= SSH_FILEXFER_ATTR_UIDGID;
  }

  /**
   * With no permissions present the value is 0, whose type is UNKNOWN.
   */
  public JFilePermissions getPermissions() {
    return new JFilePermissions(permissions);
  }

  public void setPermissions(JFilePermissions permissions) {
    Assert.notNull(permissions);
    this.permissions = permissions.intValue();
    flags |= SSH_FILEXFER_ATTR_PERMISSIONS;
  }

  public long getAtime() {
    return atime;
  }

  public void setAtime(long atime) {
    this.atime = atime;
    flags |= SSH_FILEXFER_ATTR_ACMODTIME;
  }

  public long getMtime() {
    return mtime;
  }

  public void setMtime(long mtime) {
    this.mtime = mtime;
    flags |= SSH_FILEXFER_ATTR_ACMODTIME;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    // Flags print in hex, so SIZE|PERMISSIONS shows as 5.
    buf.append("flags: ").append(Integer.toHexString(flags));
    if ((flags & SSH_FILEXFER_ATTR_SIZE) != 0) {
      buf.append(", size: ").append(size);
    }
    if ((flags & SSH_FILEXFER_ATTR_UIDGID) != 0) {
      buf.append(", uid: ").append(uid).append(", gid: ").append(gid);
    }
    if ((flags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0) {
      buf.append(", permissions: ").append(getPermissions());
    }
    if ((flags & SSH_FILEXFER_ATTR_ACMODTIME) != 0) {
      buf.append(", atime: ").append(atime).append(", mtime: ").append(mtime);
    }
    if ((flags & SSH_FILEXFER_ATTR_EXTENDED) != 0) {
      buf.append(", extended: ").append(extended.keySet());
    }

    return buf.toString();
  }

}
