package com.elrorio.inet.sftp.fsecure;

import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;

/**
 * Client for F-Secure servers, which announce protocol version 0. It speaks the packet set of
 * version 1 (status replies carry a code only).
 */
public class FsecureClient extends SftpClient {

  /**
   * Supported protocol version.
   */
  public static final int VERSION = 0;

  /**
   * Public, because SftpClient.create finds the constructor by reflection.
   *
   * @param connection connection to the SFTP server
   * @param config configuration
   * @throws IOException on I/O error or a version mismatch
   */
  public FsecureClient(Connection connection, SftpConfiguration config) throws IOException {
    super(VERSION, connection, config);
    setupReader();
    initProtocol();
  }

}
