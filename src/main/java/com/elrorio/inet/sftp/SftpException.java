package com.elrorio.inet.sftp;

import java.io.IOException;

/**
 * Class is the based class for all SFTP exceptions.
 */
public class SftpException extends IOException {

  /**
   * Nested java.lang.Exception.
   * @serial
   */
  protected Exception exception;

  /**
   * Initializes this exception with specified message.
   * @param message exception's message
   */
  public SftpException(String message) {
    super(message);
  }

  /**
   * Initializes this exception with errror's message and internal exception.
   * @param message exception's message
   * @param exception nested exception
   */
  public SftpException(String message, Exception exception) {
    super(message);
    // The nested exception is also set as the standard cause, so stack traces show it. Throwable
    // allows initCause only once per instance.
    initCause(exception);
    this.exception = exception;
  }

  /**
   * Returns nested java.lang.Exception.
   * @return java.lang.Exception or null
   */
  public Exception getException() {
    return exception;
  }

}
