/*
 * Checked transport error that signals a failed key exchange, optionally wrapping a cause.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.TransportException;

public class KeyExchangeException extends TransportException {
  public KeyExchangeException()
  {
    super();
  }
  public KeyExchangeException(String s)
  {
    super(s);
  }
  public KeyExchangeException(final Exception internal)
  {
    super(internal);
  }
}
