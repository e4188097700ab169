/*
 * Checked transport error that signals a failure to compress or decompress data, optionally
 * wrapping a cause.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.inet.ssh.transport.TransportException;

public class CompressionException extends TransportException {
  public CompressionException()
  {
    super();
  }
  public CompressionException(String s)
  {
    super(s);
  }
  public CompressionException(final Exception internal)
  {
    super(internal);
  }
}
