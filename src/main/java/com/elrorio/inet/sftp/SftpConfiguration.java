package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.file.JavaFileSystem;
import com.elrorio.inet.sftp.fsecure.FsecureClient;
import com.elrorio.inet.sftp.v2.SftpClient2;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v4.SftpClient4;
import com.elrorio.inet.ssh.AdaptiveSessionRequest;
import com.elrorio.inet.ssh.SessionRequest;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.SshStandaloneConnector;
import com.elrorio.inet.ssh.StraightSessionRequest;
import com.elrorio.inet.ssh.SubsystemRequest;
import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class is used as configuration for SFTP clients (provides possibility
 * to configure SFTP clients) and creates SFTP clients connected to a server.
 */
public class SftpConfiguration {

  /**
   * Default SFTP channel's window size.
   */
  private final static long DEFAULT_WINDOW_SIZE = 65312;

  /**
   * Default SFTP channel's maximum packet size.
   */
  private final static int DEFAULT_PACKET_SIZE = 32368;

  /**
   * Special value of client version, meaning that client's version created
   * should be automatically detected based on the actual protocol version
   * used by server.
   */
  public final static int USE_SERVER_VERSION = -1;

  /**
   * Default version of SFTP client.
   */
  private final static SshUint32 DEFAULT_VERSION = new SshUint32(3L);

  /**
   * SSH configuration object. Is used to config SSH session stuff.
   */
  private SshConfiguration sshConfig = new SshConfiguration();

  /**
   * Level of SFTP logger.
   */
  private Logger.Level loggerLevel = Logger.Level.OFF;

  /**
   * Stream where SFTP logger prints messages to.
   */
  private PrintStream loggerStream = System.out;

  /**
   * Default working directory.
   */
  private String workingDir = ".";

  /**
   * Default file system.
   */
  private JFileSystem fileSystem = JavaFileSystem.getInstance();

  /**
   * Irregular extensions.
   */
  private Map extensions = new HashMap();

  /**
   * Channel's window size.
   */
  private long windowSize = DEFAULT_WINDOW_SIZE;

  /**
   * Channels maximum packet size.
   */
  private int packetSize = DEFAULT_PACKET_SIZE;

  /**
   * Available SFTP clients mapped by their versions.
   */
  private final Map clients =
       Collections.synchronizedMap(new HashMap());

  /**
   * Version of SFTP client that should be used to communicate with
   * SFTP servers.
   */
  private int targetClientVersion = USE_SERVER_VERSION;

  /**
   * Should client use adaptive packet session request. If false, turned
   * on straight packet size and window size features.
   */
  private boolean useAdaptiveConnection = true;

  /**
   * SFTP server communication charset.
   */
  private String serverCharset = "UTF-8";
  /**
   * Passed to SubsystemRequest in createClient, to say whether starting the "sftp" subsystem waits
   * for a reply.
   */
  private boolean startSubsystemReplyNeeded = false;

  /**
   * Creates config object and registers the supported clients: the FSecure
   * client as version 0 and the SFTP clients for protocol versions 1 to 4.
   */
  public SftpConfiguration() {
    // Keys are SshUint32 values. Registering a version again replaces its class.
    addClientVersion(FsecureClient.VERSION, FsecureClient.class);
    addClientVersion(SftpClient.VERSION, SftpClient.class);
    addClientVersion(SftpClient2.VERSION, SftpClient2.class);
    addClientVersion(SftpClient3.VERSION, SftpClient3.class);
    addClientVersion(SftpClient4.VERSION, SftpClient4.class);
  }

  /**
   * Returns SFTP logger level. A reference to this object is stored
   * in the corresponding setter.
   * @return non-null instance
   * @see #setLoggerLevel
   */
  public Logger.Level getLoggerLevel() {
    return loggerLevel;
  }

  /**
   * Sets SFTP logger level.
   * @param loggerLevel one of the predefined logger levels
   * @see Logger.Level
   */
  public void setLoggerLevel(Logger.Level loggerLevel) {
    // The level is also pushed into the current SSH configuration. A configuration installed later
    // with setSshConfig keeps its own level.
    sshConfig.setLoggerLevel(loggerLevel);
    this.loggerLevel = loggerLevel;
  }

  /**
   * Returns stream that is used by SFTP clients to log needed level messages.
   * A reference to this stream is stored in the corresponding setter.
   * @return non-null instance
   * @see #setLoggerStream
   */
  public PrintStream getLoggerStream() {
    return loggerStream;
  }

  /**
   * Sets stream to which clients created with this config object will log
   * the messages defined by their logger level.
   * @param loggerStream non-null instance
   */
  public void setLoggerStream(PrintStream loggerStream) {
    // Like the level, the stream is also pushed into the current SSH configuration only.
    sshConfig.setLoggerStream(loggerStream);
    this.loggerStream = loggerStream;
  }

  /**
   * Creates instance of logger used by clients created with this config
   * object.
   * @return non-null instance
   * @see #setLoggerLevel
   * @see #setLoggerStream
   */
  public SftpLogger createLogger() {
    // A new logger is made per client, taking the level and stream at that moment. Later changes
    // do not reach clients that already exist.
    return new SftpLogger(loggerLevel, loggerStream);
  }

  /**
   * Returns SSH configuration object. SFTP clients must use the same reference
   * to create SSH connection.
   * @return non-null instance
   * @see #setSshConfig
   */
  public SshConfiguration getSshConfiguration() {
    return sshConfig;
  }

  /**
   * Sets SSH configuration object.
   * @param sshConfig non-null instance
   */
  public void setSshConfig(SshConfiguration sshConfig) {
    Assert.notNull(sshConfig);
    this.sshConfig = sshConfig;
  }

  /**
   * Returns path to working directory that was selected during SFTP
   * session initialization.
   * @return non-null instance
   * @see #setWorkingDir
   */
  public String getWorkingDirectory() {
    return workingDir;
  }

  /**
   * Sets path to working directory that will be selected during SFTP
   * session initialization.
   * @param workingDir path to working directory, non-null instance
   */
  public void setWorkingDir(String workingDir) {
    Assert.notNull(workingDir);
    this.workingDir = workingDir;
  }

  /**
   * Returns file system that was used by SFTP client during its initialization.
   * @return non-null instance
   * @see #setFileSystem
   */
  public JFileSystem getFileSystem() {
    return fileSystem;
  }

  /**
   * Sets file system that will be used by newly created SFTP clients.
   * @param fileSystem non-null reference to file system instance
   */
  public void setFileSystem(JFileSystem fileSystem) {
    this.fileSystem = fileSystem;
  }

  /**
   * Returns a copy of the configured extensions.
   * @return non-null map of extension names to their values
   */
  public Map getExtensions() {
    // Copies are made on both get and set, so callers cannot change the stored map afterwards.
    return new HashMap(extensions);
  }

  public void setExtensions(Map extensions) {
    Assert.notNull(extensions);
    this.extensions = new HashMap(extensions);
  }

  /**
   * Returns channel's SFTP window size that will be used by newly created
   * SFTP clients.
   * @return non-negative number
   */
  public long getWindowSize() {
    return windowSize;
  }

  /**
   * Sets channel's window size, used by, newly created SFTP clients.
   * @param windowSize non-negative input value
   */
  public void setWindowSize(int windowSize) {
    this.windowSize = windowSize;
  }

  /**
   * Returns channels packet size used for creating SFTP connection.
   * @return non-negative number
   * @see #setUseAdaptiveConnection
   */
  public int getPacketSize() {
    return packetSize;
  }

  /**
   * Sets channel's packet size used for creating SFTP connection both for sender
   * and receiver.
   * @param packetSize non-negative number
   * @see #setUseAdaptiveConnection
   */
  public void setPacketSize(int packetSize) {
    this.packetSize = packetSize;
  }

  /**
   * Adds the specified SFTP protocol version client implementation with
   * the Class reference to it. The specified class in the <code>Class</code>
   * parameter must have a constructor identical to that is declared in
   * <code>SftpClient</code>.
   * @param version version of protocol that is supported by specified client
   * @param clientClass reference to client class, must be non-null value.
   */
  public void addClientVersion(int version, Class clientClass) {
    Assert.notNull(clientClass);
    // Lookups build a new SshUint32 from the int version, so the same numeric value finds this
    // entry.
    clients.put(new SshUint32(version), clientClass);
  }

  /**
   * Removes the specified SFTP protocol version client implementation.
   * @param version version of protocol that corresponds the client
   * that should be removed from the pool of client versions.
   */
  public void removeClientVersion(int version) {
    clients.remove(new SshUint32(version));
  }

  /**
   * Returns whether the pool of clients contains the client with the
   * specified protocol version.
   * @param version protocol version
   * @return true if pool of clients contains specified client, false
   * otherwise.
   */
  public boolean containsClientVersion(int version) {
    return clients.containsKey(new SshUint32(version));
  }

  /**
   * Returns whether adaptive connection is used for SFTP channel initialization.
   * Adaptive connections make possible to tune packet and window sizes.
   * @return true if adaptive connections is enabled
   * @see #setUseAdaptiveConnection
   */
  public boolean getUseAdaptiveConnection() {
    return useAdaptiveConnection;
  }

  /**
   * Sets whether to use adaptive connection for SFTP channel initialization.
   * Adaptive connections make possible to tune packet and window sizes.
   * @param useAdaptiveConnection specifies whether should be used adaptive
   * (true) or straight connections
   * @see #getUseAdaptiveConnection
   */
  public void setUseAdaptiveConnection(boolean useAdaptiveConnection) {
    this.useAdaptiveConnection = useAdaptiveConnection;
  }

  /**
   * Returns SFTP server communication charset.
   * @return non-null string instance
   * @see #setServerCharset
   */
  public String getServerCharset() {
    return serverCharset;
  }

  /**
   * Sets SFTP server communication charset.
   * @param value non-null instance
   */
  public void setServerCharset(String value) {
    Assert.isValidString(value);
    serverCharset = value;
  }

  /**
   * Returns whether SFTP subsystem request waits for response.
   * @return true if SFTP subsystem requires response
   * @see #setStartSubsystemReplyNeeded
   */
  public boolean isStartSubsystemReplyNeeded() {
    return startSubsystemReplyNeeded;
  }

  /**
   * Sets whether SFTP subsystem request waits for response.
   * @param value true if SFTP subsystem requires response
   */
  public void setStartSubsystemReplyNeeded(boolean value) {
    startSubsystemReplyNeeded = value;
  }

  /**
   * Creates SftpClient instance that use for SFTP communication with server,
   * connected via the specified connection parameters.
   * <br>
   * User parameter is a user that is used for connection to server. Based
   * on the SSH configuration (type of adaptive connections, SSH packet sizes,
   * etc.) the SFTP session is created.
   * <br>
   * Unless the target version is set in the configuration, a client of the
   * default version is created first; if the server reports another version,
   * the connection is reopened and a client of the server's version is created.
   * <br>
   * If target version is different than {@link #USE_SERVER_VERSION} value,
   * then client for the specified version is created in any case. In this case
   * an SftpException is thrown if the corresponding server has incompatible
   * server version.
   * @param conParams parameters of connection to server where data
   * transfers will be performed
   * @param user user that has access to server's resources
   * @return SftpClient instance
   * @throws SftpException on I/O error or when version of the client created
   * does not match the version supported by server and the target version feature
   * of config object is enabled.
   */
  public synchronized SftpClient createClient(ConnectionParameters conParams,
       User user) throws SftpException {

    Connection connection = null;

    // Both request kinds get the same window and packet sizes; only the negotiation style differs.
    SessionRequest sessionRequest = useAdaptiveConnection ?
         new AdaptiveSessionRequest(windowSize, packetSize) :
         new StraightSessionRequest(windowSize, packetSize);
    Connector connector = new SshStandaloneConnector(sshConfig, conParams, user,
         new SubsystemRequest(sessionRequest, "sftp", startSubsystemReplyNeeded));

    try {
      connection = connector.openConnection();
      // With an explicit target version there is no retry. A version mismatch surfaces as an
      // SftpException from the outer catch.
      if (targetClientVersion != USE_SERVER_VERSION)
        return createClient(targetClientVersion, connection);
      else
        try {
          // Default version 3 is tried first.
          return createClient(DEFAULT_VERSION.intValue(), connection);
        } catch (BadVersionException e) {
          // The failed handshake used up this connection, so a fresh one is opened for the
          // server's version.
          connection.close();
          connection = connector.openConnection();
          // There is only one retry; a second mismatch is not retried. If no client is registered
          // for the server's version, create fails and closes the new connection.
          return createClient(e.getServerVersion(), connection);
        }
    } catch (AuthenticationException e) {
      // The connection is closed, and the failure is reported with host and user name only; the
      // original exception is not passed on.
      if (connection != null)
        connection.close();
      throw new SftpAuthenticationException(conParams.getHost(), user.getName());
    } catch (Exception e) {
      if (connection != null)
        connection.close();

      // Same unwrapping as in SftpClient.create, so the cause chain skips one SftpException level.
      Exception cause = null;
      if (e instanceof SftpException)
        cause = ((SftpException) e).getException();
      else
        cause = e;
      throw new SftpException(e.getMessage(), cause);
    }
  }

  /**
   * Helper method that creates SftpClient based on the registered SFTP client
   * implementation of the specified version.
   * @param version version that should a new instance of SftpClient implement
   * @param connection connection over which SFTP protocol should be executed
   * @return SftpClient instance containing implementation based on the SFTP
   * client of the specified version.
   * @throws SftpException if error occurs during creation of the SFTP client
   * instance.
   */
  private SftpClient createClient(int version, Connection connection)
       throws SftpException {
    Class clientClass = (Class) clients.get(new SshUint32(version));
    // create closes the connection if construction fails.
    SftpClient ret = SftpClient.create(clientClass, connection, this);
    // The charset is set only after the handshake, so the version exchange uses the client's
    // initial "UTF-8".
    ret.setCharset(serverCharset);
    return ret;
  }

  /**
   * Returns version of SFTP protocol of the client that will be created by
   * this config object.
   * @return version of protocol. The special
   * value {@link #USE_SERVER_VERSION} means that client version should be
   * detected based on the version of SFTP server
   * @see #setTargetClientVersion
   */
  public int getTargetClientVersion() {
    return targetClientVersion;
  }

  /**
   * Sets target SFTP protocol version of the client that will be
   * created by this config object.
   * @param version version of protocol. non-negative number. The special
   * value {@link #USE_SERVER_VERSION} means that client version should be
   * detected based on the version of SFTP server.
   */
  public void setTargetClientVersion(int version) {
    // A version must be registered before it can be selected. USE_SERVER_VERSION skips this check.
    if (version != USE_SERVER_VERSION)
      Assert.isTrue(containsClientVersion(version),
           "bad client version: " + version);
    targetClientVersion = version;
  }

  // Inner classes -------------------------------------------------------------

  /**
   * An extension of logger class used by SFTP clients. It prefixes its
   * messages with "[SFTP]".
   */
  public static class SftpLogger extends Logger {

    public SftpLogger(Logger.Level level, PrintStream printer) {
      super(level, printer);
    }

    public SftpLogger(PrintStream printer) {
      super(printer);
    }

    public void started() {
      info("[SFTP] client started");
    }

    public void closed() {
      info("[SFTP] client closed");
    }

    public void packetSent(SftpPacket packet) {
      // Packets are formatted only when the level is at or below INFO in Level's ordering. This
      // skips building the string when it would not be logged.
      if (getLevel().compareTo(Logger.Level.INFO) > 0) return;
      info("[SFTP] packet sent: " + packet);
    }

    public void packetReceived(SftpPacket packet) {
      if (getLevel().compareTo(Logger.Level.INFO) > 0) return;
      info("[SFTP] packet received: " + packet);
    }

    @Override
    public void error(Throwable e) {
      error("[SFTP] error.", e);
    }

  }

}
