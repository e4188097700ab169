/*
 * Implements the version 4 SFTP client on top of the version 3 client, swapping in version 4
 * packet classes for file lookup, stat, setstat, mkdir and open. Each request is built from the
 * caller's arguments and handed to an inherited helper (sendStatusRequest, getStat or open), which
 * sends it over the shared connection. Replies are decoded by type through the reader table filled
 * in setupReader. Attribute arguments must be the version 4 attribute type, because each method
 * casts them.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir2;
import com.elrorio.inet.sftp.v4.packets.SshFxpName2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;

public class SftpClient4 extends SftpClient3 {

  public static final int VERSION = 4;

  /**
   * Readers are registered before initProtocol runs, so the reader table is complete before any
   * protocol exchange begins.
   */
  public SftpClient4(Connection connection, SftpConfiguration config) throws IOException {
    super(VERSION, connection, config);
    setupReader();
    initProtocol();
  }

  /**
   * Unlike the public constructor, this one neither registers readers nor initializes the
   * protocol, so a subclass has to call setupReader and initProtocol itself once its own setup is
   * done.
   */
  protected SftpClient4(int protocolVersion, Connection connection, SftpConfiguration config) throws IOException {
    super(protocolVersion, connection, config);
  }

  /**
   * Runs the version 3 registrations first, then maps these three reply type codes to the version
   * 4 packet classes.
   */
  @Override protected void setupReader() {
    super.setupReader();
    // SFTP packet types: 105 = ATTRS, 104 = NAME, 101 = STATUS
    registerPacket(SshFxpAttrs2.TYPE, SshFxpAttrs2.class);
    registerPacket(SshFxpName2.TYPE, SshFxpName2.class);
    registerPacket(SshFxpStatus2.TYPE, SshFxpStatus2.class);
  }

  @Override
  public JFile getFile(String pathname) {
    Assert.notNull(pathname);
    return new SftpFile4(pathname, this);
  }

  @Override
  public JFile getFile(JFile parent, String child) {
    Assert.notNull(parent);
    Assert.notNull(child);
    // Only SftpFile4 parents are accepted, because the child is built by the SftpFile4 constructor
    // that takes a parent.
    Assert.isTrue(parent instanceof SftpFile4, "bad parent file type");
    return new SftpFile4((SftpFile4) parent, child, this);
  }

  @Override public JFile getFile(JFile parent, String child, SftpFileAttributes attrs) {
    Assert.notNull(parent);
    Assert.notNull(child);
    Assert.isTrue(parent instanceof SftpFile4, "bad parent file type");
    // The attributes must be the version 4 type, and the new file is created already carrying
    // them.
    Assert.isTrue(attrs instanceof SftpFileAttributes2, "bad attributes type");
    return new SftpFile4((SftpFile4) parent, child, (SftpFileAttributes2) attrs, this);
  }

  @Override public void mkdir(String path, SftpFileAttributes attrs) throws SftpException {
    // attrs is cast to SftpFileAttributes2, so any other attribute type throws ClassCastException,
    // and the server's only reply is a status.
    sendStatusRequest(new SshFxpMkdir2(path, (SftpFileAttributes2) attrs));
  }

  @Override public SftpFileAttributes stat(String path) throws SftpException {
    SshFxpStat2 request = new SshFxpStat2(path, getStatFlags());
    return getStat(request);
  }

  /**
   * Shared by stat, lstat and fstat, so every reply asks for creation, modify and access times,
   * owner and group, permissions and size. A subclass can override this to request a different
   * set.
   */
  protected com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2 getStatFlags() {
    AttributePresenceFlags2 flags = new AttributePresenceFlags2();
    flags.setCreateTimePresent();
    flags.setOwnerGroupPresent();
    flags.setPermissionsPresent();
    flags.setSizePresent();
    flags.setModifyTimePresent();
    flags.setAccessTimePresent();
    return flags;
  }

  /**
   * Uses the same flags as stat; only the request packet type differs.
   */
  @Override public SftpFileAttributes lstat(String path) throws SftpException {
    SshFxpLstat2 request = new SshFxpLstat2(path, getStatFlags());
    return getStat(request);
  }

  /**
   * The handle comes from open, and the attributes describe the already opened file.
   */
  @Override public SftpFileAttributes fstat(byte[] handle) throws SftpException {
    SshFxpFstat2 request = new SshFxpFstat2(handle, getStatFlags());
    return getStat(request);
  }

  @Override public void setStat(String path, SftpFileAttributes attrs) throws SftpException {
    sendStatusRequest(new SshFxpSetstat2(path, (SftpFileAttributes2) attrs));
  }

  @Override public void setFstat(byte[] handle, SftpFileAttributes attrs) throws SftpException {
    sendStatusRequest(new SshFxpFsetstat2(handle, (SftpFileAttributes2) attrs));
  }

  @Override public byte[] open(
      String path,
      JFileOpenFlags flags,
      JAcl.Mask accessType,
      SftpFileAttributes attrs
  ) throws SftpException {
    // Returns the handle from the inherited open, which fstat, setFstat and SftpRandomAccessFile2
    // then take as input.
    return open(new SshFxpOpen2(path, flags, accessType, (SftpFileAttributes2) attrs));
  }

}
