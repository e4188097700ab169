package com.elrorio.inet.sftp;

/**
 * Thrown when the SSH server rejects the user's login; the message names the host and the user.
 */
public class SftpAuthenticationException extends SftpException {

  public SftpAuthenticationException(String host, String userName) {
    super("Authentication of user " + userName + " at " + host + " failed");
  }

}
