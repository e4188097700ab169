package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * One entry of an SSH_FXP_NAME reply: file name, long name (an "ls -l" line) and attributes. The
 * names stay raw bytes until a charset decodes them.
 */
public class SftpName {

  protected final byte[] fileName;
  protected final byte[] longName;
  protected final SftpFileAttributes attrs;

  /**
   * Wire order: file name, long name, attributes.
   */
  public static SftpName readFrom(InputStream in, String charset) throws IOException {
    Assert.notNull(in);
    byte[] fileName = SshString.readValue(in);
    byte[] longName = SshString.readValue(in);
    return new SftpName(fileName, longName, SftpFileAttributes.readFrom(in, charset));
  }

  public SftpName(byte[] fileName, byte[] longName, SftpFileAttributes attrs) {
    Assert.notNull(fileName);
    Assert.notNull(longName);
    Assert.notNull(attrs);
    this.fileName = fileName;
    this.longName = longName;
    this.attrs = attrs;
  }

  public void writeTo(OutputStream out, String charset) throws IOException {
    Assert.notNull(out);
    SshString.writeValue(fileName, out);
    SshString.writeValue(longName, out);
    attrs.writeTo(out, charset);
  }

  /**
   * Decodes the file name; an unknown charset fails with an unchecked exception.
   */
  public String getFileName(String charset) {
    return new String(fileName, Charset.forName(charset));
  }

  public SftpFileAttributes getAttrs() {
    return attrs;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("file name: ").append(getFileName("UTF-8"));
    buf.append(", long name: ").append(new String(longName, Charset.forName("UTF-8")));
    buf.append(", attributes: ").append(attrs);
    return buf.toString();
  }

}
