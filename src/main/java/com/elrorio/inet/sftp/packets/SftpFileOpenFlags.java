package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The pflags field of SSH_FXP_OPEN (versions 1 to 3). One field carries both the open disposition
 * (JFileOpenFlags) and the access wanted (JAcl.Mask); locks have no bit here.
 */
public class SftpFileOpenFlags {

  public static final int SSH_FXF_READ = 0x00000001;
  public static final int SSH_FXF_WRITE = 0x00000002;
  public static final int SSH_FXF_APPEND = 0x00000004;
  public static final int SSH_FXF_CREAT = 0x00000008;
  public static final int SSH_FXF_TRUNC = 0x00000010;
  public static final int SSH_FXF_EXCL = 0x00000020;

  protected final int value;

  public static SftpFileOpenFlags readFrom(InputStream in, String charset) throws IOException {
    return new SftpFileOpenFlags(SshUint32.readIntFrom(in));
  }

  /**
   * Merges the open flags and the access type into one pflags value and writes it as a uint32.
   */
  public static void writeFlagsTo(JFileOpenFlags flags, JAcl.Mask accessType, OutputStream out) throws IOException {
    SshUint32.writeIntTo(toValue(flags, accessType), out);
  }

  /**
   * createNew gives CREAT|EXCL, createTruncate CREAT|TRUNC, openOrCreate CREAT and truncateExisting
   * TRUNC; openExisting adds no bit.
   */
  protected static int toValue(JFileOpenFlags flags, JAcl.Mask accessType) {
    Assert.notNull(flags);
    Assert.notNull(accessType);
    int value = 0;
    if (accessType.readData()) {
      value |= SSH_FXF_READ;
    }
    if (accessType.writeData() || accessType.appendData()) {
      value |= SSH_FXF_WRITE;
    }
    if (flags.append() || flags.appendAtomic()) {
      value |= SSH_FXF_APPEND;
    }
    if (flags.createNew()) {
      value |= SSH_FXF_CREAT | SSH_FXF_EXCL;
    }
    if (flags.createTruncate()) {
      value |= SSH_FXF_CREAT | SSH_FXF_TRUNC;
    }
    if (flags.openOrCreate()) {
      value |= SSH_FXF_CREAT;
    }
    if (flags.truncateExisting()) {
      value |= SSH_FXF_TRUNC;
    }
    return value;
  }

  protected SftpFileOpenFlags(int value) {
    this.value = value;
  }

  /**
   * The inverse of writeFlagsTo: the disposition the bits stand for.
   */
  public JFileOpenFlags asOpenFlags() {
    JFileOpenFlags flags = new JFileOpenFlags();
    flags.setAppend((value & SSH_FXF_APPEND) != 0);
    boolean create = (value & SSH_FXF_CREAT) != 0;
    boolean truncate = (value & SSH_FXF_TRUNC) != 0;
    if (create && (value & SSH_FXF_EXCL) != 0) {
      flags.setCreateNew(true);
    } else if (create && truncate) {
      flags.setCreateTruncate(true);
    } else if (create) {
      flags.setOpenOrCreate(true);
    } else if (truncate) {
      flags.setTruncateExisting(true);
    } else {
      flags.setOpenExisting(true);
    }
    return flags;
  }

  public JAcl.Mask asAccessType() {
    JAcl.Mask mask = new JAcl.Mask();
    mask.setReadData((value & SSH_FXF_READ) != 0);
    mask.setWriteData((value & SSH_FXF_WRITE) != 0);
    return mask;
  }

}
