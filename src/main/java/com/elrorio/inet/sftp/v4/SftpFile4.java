/*
 * Adapts the version 3 file to protocol version 4 by using SftpFileAttributes2 wherever attributes
 * are built or read. The owner and group accessors work on the cached attributes and call
 * ensureAttributesInit first. The setters then pass the change on with setAttributes. Opening the
 * file for random access hands off to SftpRandomAccessFile2.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.v3.SftpFile3;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.util.Assert;

/**
 * A file of protocol version 4. Requests that carry attributes send version 4 attributes, and owner
 * and group are names rather than numeric ids.
 */
public class SftpFile4 extends SftpFile3 {

  public SftpFile4(String path, SftpClient4 client) {
    super(path, client);
  }

  public SftpFile4(SftpFile4 parent, String child, SftpClient4 client) {
    super(parent, child, client);
  }

  protected SftpFile4(SftpFile4 parent, String child, SftpFileAttributes2 attrs, SftpClient4 client) {
    super(parent, child, attrs, client);
  }

  @Override
  public void createNewDirectory() throws SftpException {
    // A path that already exists, of any type, returns without sending a request.
    if (exists()) {
      return;
    }

    // Only the type is set, and setType sets no flag bit, so the request carries flags 0 and the
    // directory type byte.
    SftpFileAttributes2 dirAttrs = new SftpFileAttributes2();
    dirAttrs.setType(JFileType.DIRECTORY);
    client.mkdir(path, dirAttrs);
    initAbsolutePath();
  }

  @Override
  public JRandomAccessFile getRandomAccessFile(JFileOpenFlags openFlags, JAcl.Mask accessType) throws SftpException {
    Assert.notNull(openFlags);
    Assert.notNull(accessType);
    return new SftpRandomAccessFile2(this, openFlags, accessType);
  }

  @Override
  public String getOwner() throws SftpException {
    ensureAttributesInit();
    // The cast requires the cached attributes to be SftpFileAttributes2; anything else throws a
    // ClassCastException.
    return ((SftpFileAttributes2) attrs).getOwner();
  }

  @Override
  public void setOwner(String owner) throws SftpException {
    // The attributes are loaded before the change so that the group already held is sent with the
    // new owner, because one bit covers both names.
    Assert.notNull(owner);
    ensureAttributesInit();
    ((SftpFileAttributes2) attrs).setOwner(owner);
    setAttributes();
  }

  @Override
  public String getGroup() throws SftpException {
    ensureAttributesInit();
    return ((SftpFileAttributes2) attrs).getGroup();
  }

  @Override
  public void setGroup(String group) throws SftpException {
    Assert.notNull(group);
    ensureAttributesInit();
    ((SftpFileAttributes2) attrs).setGroup(group);
    setAttributes();
  }

}
