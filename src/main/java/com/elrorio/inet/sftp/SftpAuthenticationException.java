package com.elrorio.inet.sftp;

/**
 * Thrown when the SSH server rejects the user's login; carries the host and the user name.
 */
public class SftpAuthenticationException extends SftpException {

  private final String host;
  private final String user;

  public SftpAuthenticationException(String host, String userName) {
    super("Authentication of user " + userName + " at " + host + " failed");
    this.host = host;
    this.user = userName;
  }

  public String getHost() {
    return host;
  }

  public String getUser() {
    return user;
  }

}
