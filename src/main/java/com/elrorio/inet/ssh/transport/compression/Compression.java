/*
 * Base for the transport's stream transforms, which turn a byte array into the output bytes for
 * one direction. A subclass is built with its algorithm name, then init picks compress or
 * decompress mode. A mode of 0 means init has not run. Subclasses supply both update forms.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.util.Assert;

public abstract class Compression {
  public static final int COMPRESS_MODE = 1;
  public static final int DECOMPRESS_MODE = 2;

  private final String algorithm;
  private int          opmode;

  protected Compression(String algorithm) {
    Assert.notNull(algorithm);
    this.algorithm = algorithm;
  }

  public void init(int opmode) {
    // Only the two mode constants pass, so a stored mode is always 1 or 2 once init has run.
    Assert.isTrue(opmode == COMPRESS_MODE || opmode == DECOMPRESS_MODE,
        "bad mode: " + opmode);
    this.opmode = opmode;
  }

  public boolean isInitialized() {
    return this.opmode != 0;
  }

  public abstract byte[] update(byte[] data) throws CompressionException;

  public String getAlgorithm() {
    return algorithm;
  }

  public int getMode() {
    return opmode;
  }

  /**
   * Lets a subclass reject update calls made before init; the check treats only mode 0 as
   * uninitialized.
   */
  protected void assertInitialized() {
    if (!isInitialized()) {
      throw new IllegalStateException("compression is not initialized");
    }
  }

  public abstract byte[] update(byte[] buffer, int offset, int length);
}
