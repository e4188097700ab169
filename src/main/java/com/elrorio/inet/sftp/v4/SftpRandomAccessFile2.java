/*
 * Opens a remote regular file through the version 4 client and wraps the returned handle for
 * random access, keeping the SftpFile it came from.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.util.Assert;

public class SftpRandomAccessFile2 extends SftpRandomAccessFile {

  /**
   * Builds attributes that mark the target as a regular file, then asks the file's client, which
   * must be an SftpClient4, for a handle. It is static so that it can run inside the this(...)
   * call, before the object exists.
   */
  private static byte[] open(
      SftpFile file, JFileOpenFlags openFlags, JAcl.Mask accessType
  ) throws SftpException {
    Assert.notNull(file);
    Assert.notNull(openFlags);
    Assert.notNull(accessType);
    SftpFileAttributes2 attrs = new SftpFileAttributes2();
    attrs.setType(JFileType.REGULAR);
    SftpClient4 fs = (SftpClient4) file.getFileSystem();
    return fs.open(file.getPath(), openFlags, accessType, attrs);
  }

  public SftpRandomAccessFile2(
      SftpFile file,
      JFileOpenFlags openFlags,
      JAcl.Mask accessType
  ) throws SftpException {
    this(open(file, openFlags, accessType), (SftpClient) file.getFileSystem());
    // Assigned only after construction, because the delegated constructor takes a handle and
    // client but no file.
    this.file = file;
  }

  protected SftpRandomAccessFile2(byte[] handle, SftpClient client) {
    super(handle, client);
  }
}
