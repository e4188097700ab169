/*
 * Translates SFTP status codes into SftpException and its subclasses through two static overloads.
 * One wraps a RequestException from SftpClient, as remove does, and chains it as the cause. The
 * other builds from a bare status packet and a caller message, with no cause. Code 2 maps to
 * file-not-found, code 3 to permission-denied, and codes 1, 4, 5, 7 and 8 get fixed messages.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.packets.SshFxpStatus;

/**
 * Factory that maps SFTP status codes to SFTP exceptions.
 */
public class SftpExceptionFactory {
  /**
   * Only static methods are used, so no instance is created.
   */
  private SftpExceptionFactory() {
  }

  public static SftpException getException(RequestException re, String resource) {
    // A response that is not a status packet carries no code to map.
    if (!(re.getResponse() instanceof SshFxpStatus))
      return re;
    // The check above ensures the response is a status packet here.
    SshFxpStatus status = (SshFxpStatus) re.getResponse();
    switch (status.getCode()) {
      case 1:
        return new SftpException("End of file", re);
      case 2:
        // The resource, such as the path passed to remove, becomes the exception message.
        return new SftpFileNotFoundException(resource);
      case 3:
        return new SftpPermissionDeniedException(resource);
      case 4:
        return new SftpException("Operation failure. Reason unknown.", re);
      case 5:
        return new SftpException("Bad message", re);
      case 7:
        return new SftpException("Connection lost", re);
      case 8:
        return new SftpException("Operation failure. Operation not supported by server.", re);
      default:
        // Any other code keeps the request message, for example "code: 6" built by assertStatusOK.
        return (re.getMessage() != null) ? new SftpException(re.getMessage(), re)
               : new SftpException("Operation failure. Reason unknown.", re);
    }
  }

  /**
   * A null message falls back to fixed text for codes 2 and 3 and for the default case.
   */
  public static SftpException getException(SshFxpStatus status, String message) {
    switch (status.getCode()) {
      case 1:
        return new SftpException("End of file");
      case 2:
        return (message != null) ? new SftpFileNotFoundException(message)
               : new SftpFileNotFoundException("File not found.");
      case 3:
        return (message != null) ? new SftpPermissionDeniedException(message)
               : new SftpPermissionDeniedException("No permissions.");
      case 4:
        return new SftpException("Operation failure. Reason unknown.");
      case 5:
        return new SftpException("Bad message");
      case 7:
        return new SftpException("Connection lost");
      case 8:
        return new SftpException("Operation failure. Operation not supported by server.");
      default:
        return (message != null) ? new SftpException(message)
               : new SftpException("Operation failure. Reason unknown.");
    }
  }
}
