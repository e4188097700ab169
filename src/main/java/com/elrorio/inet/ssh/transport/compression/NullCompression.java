/*
 * Identity transform for the "none" algorithm. It returns the input bytes unchanged in either mode
 * and needs no init.
 */
package com.elrorio.inet.ssh.transport.compression;

public final class NullCompression extends Compression {
  public static final String ALGORITHM = "none";

  public NullCompression() {
    super(ALGORITHM);
  }

  /**
   * Returns the very array it was given, so the caller and the result share the same bytes.
   */
  public byte[] update(byte[] data){
    return data;
  }

  /**
   * Copies exactly len bytes starting at offset into a new array of that length.
   */
  public byte[] update(byte[] buffer, int offset, int len ){
    byte[] data = new byte[len];
    System.arraycopy(buffer, offset, data, 0, data.length);
    return data;
  }
}
