package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileSystem;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Client implementation of the SFTP protocol. An instance of this class
 * can be used to execute SFTP requests (defined in protocol) and receive
 * the response from the server.
 */
public class SftpClient implements JFileSystem {

  /**
   * Parameter types of the client constructors.
   */
  private final static Class[] PARAMETER_TYPES = {Connection.class, SftpConfiguration.class};

  /**
   * Required SFTP protocol version.
   */
  public final static int VERSION = 1;

  /**
   * Currently negotiated protocol version.
   */
  protected int version = 0;

  /**
   * Saved connection instance. Used to send and receive SFTP packets.
   */
  protected Connection connection = null;

  /**
   * Saved packet reader instance. Used to read SFTP packets from server.
   */
  protected PacketReader reader = null;

  /**
   * Saved packet writer instance. Used to send SFTP packets to server.
   */
  protected PacketWriter writer = null;

  /**
   * List of server SFTP extensions.
   */
  protected Map serverExtensions = Collections.synchronizedMap(new HashMap());

  /**
   * Character encoding of server.
   */
  private String charset = "UTF-8";

  /**
   * SFTP client logger.
   */
  protected final SftpConfiguration.SftpLogger logger;

  /**
   * Creates and returns a instance of the <code>clientClass</code> with
   * required communication parameters.
   * @param clientClass non-null instance
   * @param connection non-null instance
   * @param config non-null instance
   * @throws SftpException on internal error or during initialization
   * @return new SftpClient instance
   */
  public static SftpClient create(Class clientClass, Connection connection,
       SftpConfiguration config) throws SftpException {
    // The client's constructor runs the protocol handshake, so handshake failures arrive here
    // wrapped in InvocationTargetException.
    try {
      Object[] initArgs = {connection, config};
      Constructor c = clientClass.getConstructor(PARAMETER_TYPES);
      return (SftpClient) c.newInstance(initArgs);
    } catch (InvocationTargetException e) {
      // The connection is closed on every failure path, so the caller must not reuse it after this
      // method throws.
      connection.close();
      Throwable target = e.getTargetException();
      // BadVersionException is rethrown unwrapped so that SftpConfiguration.createClient can catch
      // it, read the server's version and retry with a matching client.
      if (target instanceof BadVersionException)
        throw (BadVersionException) target;
      else throw new SftpException(target.getMessage(), e);
    } catch (Exception e) {
      connection.close();
      // A nested SftpException is replaced by its own nested exception, so the cause chain skips
      // one level while the outer message is kept.
      Exception cause = null;
      if (e instanceof SftpException)
        cause = ((SftpException) e).getException();
      else
        cause = e;
      throw new SftpException(e.getMessage(), cause);
    }
  }

  /**
   * Initializes this instance with specified connection.
   * @param connection connection instance
   * @param config config instance
   * @throws IOException on any I/O error
   */
  public SftpClient(Connection connection, SftpConfiguration config)
       throws IOException {
    // this(...) has to create the reader first. Packet types are then registered before
    // initProtocol, because the version reply is read through that same reader.
    this(VERSION, connection, config);
    setupReader();
    initProtocol();
  }

  /**
   * For subclasses that pass their own protocol version. This constructor neither registers packet
   * types nor runs the handshake, so a subclass must do both. config must be non-null, because
   * createLogger is called on it.
   */
  protected SftpClient(int version, Connection connection,
       SftpConfiguration config) throws IOException {
    Assert.notNull(connection);
    this.version = version;
    this.connection = connection;
    reader = new PacketReader(this.connection.getInputStream());
    writer = new PacketWriter(this.connection.getOutputStream());
    logger = config.createLogger();
    logger.started();
  }

  /**
   * Registers predefined types of response packets (by SFTP packet type number).
   */
  protected void setupReader() {
    // Maps each response type number to the packet class that the reader builds for it.
    registerPacket(SshFxpAttrs.TYPE, SshFxpAttrs.class);
    registerPacket(SshFxpData.TYPE, SshFxpData.class);
    registerPacket(SshFxpHandle.TYPE, SshFxpHandle.class);
    registerPacket(SshFxpName.TYPE, SshFxpName.class);
    registerPacket(SshFxpStatus.TYPE, SshFxpStatus.class);
    registerPacket(SshFxpVersion.TYPE, SshFxpVersion.class);
  }

  /**
   * Wrapper method for PacketReader.registerPacket() method.
   * @param type response packet type
   * @param packetClass response packet class
   * @see PacketReader#registerPacket
   */
  public void registerPacket(int type, Class packetClass) {
    reader.registerPacket(type, packetClass);
  }

  /**
   * Wrapper method for PacketReader.unregisterPacket() method.
   * @param type response packet type
   * @see PacketReader#unregisterPacket
   */
  public void unregisterPacket(int type) {
    reader.unregisterPacket(type);
  }

  /**
   * Wrapper method for PacketReader.knowsPacket() method.
   * @param type response packet type
   * @see PacketReader#knowsPacket
   */
  public boolean knowsPacket(int type) {
    return reader.knowsPacket(type);
  }

  /**
   * Sends <code>SshFxpInit</code> packed and performs protocol initialization.
   * @throws SftpException on internal error, I/O error, bad server response
   */
  protected void initProtocol() throws SftpException {
    // The client's own version is offered, and the only accepted reply is a version packet.
    SftpPacket request = new SshFxpInit(version), response;
    response = sendRequest(request);
    if (!(response instanceof SshFxpVersion)) {
      // The connection is closed before throwing, so a failed handshake leaves nothing open.
      close();
      throw new RequestException("unexpected server response", request,
           response);
    }
    SshFxpVersion versionResponse = (SshFxpVersion) response;
    assertCompatibleVersion(versionResponse.getVersion());
    // Server extensions are stored only after the version check has passed.
    serverExtensions.putAll(versionResponse.getExtensions());
  }

  /**
   * Asserts that the specified server version is compatible with the
   * version implemented by this client implementation.
   * @param serverVersion version of server
   * @throws BadVersionException if version is incompatible
   */
  protected void assertCompatibleVersion(int serverVersion)
       throws BadVersionException {
    // An exact match is required, so a server reporting a higher version is rejected too. The
    // exception carries the server's version for the retry in SftpConfiguration.
    if (version != serverVersion) {
      close();
      throw new BadVersionException(version, serverVersion);
    }
  }

  /**
   * Closes client's connection (if needed).
   */
  @Override
  protected void finalize() throws Throwable {
    if (!isClosed())
      close();
    super.finalize();
  }

  /**
   * Closes client's connection.
   */
  @Override
  public synchronized void close() {
    // Repeated calls are no-ops. The reader and writer are closed before the connection, and
    // "closed" is logged only once.
    if (isClosed()) return;
    reader.close();
    writer.close();
    connection.close();
    logger.closed();
  }

  /**
   * Determines is client's connection is closed or not.
   * @return true if client's connection is closed
   */
  @Override
  public synchronized boolean isClosed() {
    // The closed state is the connection's own state. If the connection was closed elsewhere,
    // close() skips closing the reader and writer.
    return connection.isClosed();
  }

  /**
   * Returns SFTP protocol version supported by server.
   * @return protocol version supported by server
   */
  public int getVersion() {
    return version;
  }

  /**
   * Returns connection of this client instance.
   * @return connection of this client instance
   */
  public Connection getConnection() {
    return connection;
  }

  /**
   * Determines is the specified extension supported by server.
   * @param name extension name
   * @return true if extension is supported by server
   */
  public boolean containsExtension(String name) {
    return serverExtensions.containsKey(name);
  }

  /**
   * Returns the value of specified extension supported by server.
   * @param name extension name
   * @return extension value or null if it doesn't exist
   */
  public byte[] getExtension(String name) {
    // Values in the map come from the server's version reply and are read back as byte arrays.
    return (byte[]) serverExtensions.get(name);
  }

  /**
   * Returns the value of specified extension supported by server as
   * String (the platform's default charset is used to create string).
   * @param name extension name
   * @return string extension value or null if extension doesn't exist
   */
  public String getStringExtension(String name) {
    byte[] extension = getExtension(name);
    // This uses the platform default charset, not the charset set on this client.
    return (extension != null) ? new String(extension) : null;
  }

  @Override
  public JFile getFile(String pathname) {
    Assert.notNull(pathname);
    return new SftpFile(pathname, this);
  }

  @Override
  public JFile getFile(JFile parent, String child) {
    Assert.notNull(parent);
    Assert.notNull(child);
    // Only SftpFile parents are accepted, because the child is built from the parent's SftpFile
    // state.
    Assert.isTrue(parent instanceof SftpFile, "bad parent file type");
    return new SftpFile((SftpFile) parent, child, this);
  }

  /**
   * Same as getFile(parent, child), but the new file is handed attributes that are already known.
   */
  public JFile getFile(JFile parent, String child, SftpFileAttributes attrs) {
    Assert.notNull(parent);
    Assert.notNull(child);
    Assert.isTrue(parent instanceof SftpFile, "bad parent file type");
    return new SftpFile((SftpFile) parent, child, attrs, this);
  }

  /**
   * Sends the specified SFTP request to server and receive corresponding
   * response. Can be used for custom packets handling.
   * @param request request to send to server
   * @return response that corresponds to the specified request
   * @throws SftpException on internal error, I/O error
   */
  public synchronized SftpPacket sendRequest(SftpPacket request)
       throws SftpException {
    // The next packet read is taken as the reply, with no matching by request. This relies on one
    // outstanding request at a time, which the lock on this instance provides for callers of this
    // method.
    Assert.notNull(request);
    sendPacket(request);
    return receivePacket();
  }

  /**
   * Sends request and asserts that response had status code = 0 (OK)
   * @param request request packet
   * @throws SftpException on internal error, I/O error, bad server response
   */
  protected synchronized void sendStatusRequest(SftpPacket request) throws SftpException {
    SftpPacket response = sendRequest(request);
    assertStatusOK(request, response);
  }

  /**
   * Sends the specified custom SFTP packet to server.
   * @param packet packet to send to server
   * @throws SftpException on internal error, I/O error
   */
  protected void sendPacket(SftpPacket packet) throws SftpException {
    try {
      // The packet is logged before it is written, so a failed write still shows what was
      // attempted. An SftpException passes through unchanged; anything else is wrapped.
      logger.packetSent(packet);
      writer.writePacket(packet, charset);
    } catch (Exception e) {
      logger.error("Error sending SFTP packet.", e);
      throw (e instanceof SftpException) ?
           (SftpException) e : new SftpException(e.getMessage(), e);
    }
  }

  /**
   * Reads a packet from server.
   * @return packet read from server
   * @throws SftpException on internal error, I/O error
   */
  protected SftpPacket receivePacket() throws SftpException {
    try {
      // The current charset is read on every packet, so setCharset affects every later packet.
      SftpPacket packet = reader.readPacket(charset);
      logger.packetReceived(packet);
      return packet;
    } catch (IOException e) {
      // Only IOException is wrapped; runtime exceptions from the reader propagate as they are.
      logger.error("Error receiving SFTP packet.", e);
      throw new SftpException(e.getMessage(), e);
    }
  }

  /**
   * Opens the specified file with the requested flags (SSH_FXP_OPEN).
   * @param path path of file to open
   * @param flags open flags
   * @param accessType access mode
   * @param attrs file's attributes
   * @throws SftpException on internal error, I/O error, bad server response
   * @return bytes handle to open descriptor
   */
  public byte[] open(String path, JFileOpenFlags flags, JAcl.Mask accessType, SftpFileAttributes attrs)
       throws SftpException {
    return open(new SshFxpOpen(path, flags, accessType, attrs));
  }

  protected byte[] open(SshFxpOpen request) throws SftpException {
    SftpPacket response = sendRequest(request);
    // A status reply becomes a RequestException carrying its code, instead of the generic
    // "unexpected server response".
    assertNoError(request, response);
    if (!(response instanceof SshFxpHandle))
      throw new RequestException("unexpected server response", request,
           response);
    return ((SshFxpHandle) response).getHandle();
  }

  /**
   * Closes the specified handle (SSH_FXP_CLOSE).
   * @param handle handle to close
   * @throws SftpException on internal error, I/O error, bad server response
   */
  public void close(byte[] handle) throws SftpException {
    sendStatusRequest(new SshFxpClose(handle));
  }

  /**
   * Reads data from the specified position from the specified opened file
   * (SSH_FXP_READ).
   * @param handle handle to read from
   * @param offset position from which to start reading data
   * @param len requested data length
   * @throws SftpException on internal error, I/O error, bad server response
   * @return actual data read, or null when end of file is reached
   */
  public byte[] read(byte[] handle, long offset, int len) throws SftpException {
    SshFxpRead request = new SshFxpRead(handle, offset, len);
    SftpPacket response = sendRequest(request);
    // A status reply with code 1 (EOF) yields null. Any other status code raises RequestException.
    if (response instanceof SshFxpStatus) {
      assertEofReached(request, response);
      return null;
    } else if (!(response instanceof SshFxpData))
      throw new RequestException("unexpected server response", request,
           response);
    return ((SshFxpData) response).getData();
  }

  /**
   * Writes data from specified position from the specified opened file
   * (SSH_FXP_WRITE).
   * @param handle handle to write to
   * @param offset position from which to start writing data
   * @param data data to be written onto server
   * @throws SftpException on internal error, I/O error, bad server response
   */
  public void write(byte[] handle, long offset, byte[] data)
       throws SftpException {
    sendStatusRequest(new SshFxpWrite(handle, offset, data));
  }

  /**
   * Removes the specified file from server (SSH_FXP_REMOVE).
   * @param fileName absolute path to file to be removed
   * @throws SftpException on internal error, I/O error, bad server response
   */
  public void remove(String fileName) throws SftpException {
    // RequestException is translated by status code, so codes 2 and 3 surface as not-found and
    // permission-denied exceptions naming the file.
    try {
      sendStatusRequest(new SshFxpRemove(fileName));
    } catch (RequestException re) {
      throw SftpExceptionFactory.getException(re, fileName);
    }
  }

  /**
   * Creates the specified directory with the specified attributes
   * (SSH_FXP_MKDIR).
   * @param path path to directory
   * @param attrs directory attributes
   * @throws SftpException on internal error, I/O error, bad server response
   */
  public void mkdir(String path, SftpFileAttributes attrs) throws SftpException {
    sendStatusRequest(new SshFxpMkdir(path, attrs));
  }

  /**
   * Removes the specified directory from server (SSH_FXP_RMDIR).
   * @param path absolute path to directory to be removed
   * @throws SftpException on internal error, I/O error, bad server response
   */
  public void rmdir(String path) throws SftpException {
    sendStatusRequest(new SshFxpRmdir(path));
  }

  /**
   * Opens the specified directory (SSH_FXP_OPENDIR).
   * @param path path to directory to be opened
   * @throws SftpException on internal error, I/O error, bad server response
   * @return handle to opened directory
   */
  public byte[] opendir(String path) throws SftpException {
    SshFxpOpendir request = new SshFxpOpendir(path);
    SftpPacket response = sendRequest(request);
    assertNoError(request, response);
    if (!(response instanceof SshFxpHandle))
      throw new RequestException("unexpected server response", request,
           response);
    return ((SshFxpHandle) response).getHandle();
  }

  /**
   * List names and attributes of files in the specified directory
   * (SSH_FXP_READDIR).
   * @param handle directory handle (was opened by opendir() method
   * @throws SftpException on internal error, I/O error, bad server response
   * @see #opendir
   * @return array of names and attributes for each resources available in the
   *         specified directory, or null when end of listing is reached
   */
  public SftpName[] readdir(byte[] handle) throws SftpException {
    // Callers repeat this with the same handle until it returns null. The handle is not closed
    // here.
    SshFxpReaddir request = new SshFxpReaddir(handle);
    SftpPacket response = sendRequest(request);
    if (response instanceof SshFxpStatus) {
      assertEofReached(request, response);
      return null;
    } else if (!(response instanceof SshFxpName))
      throw new RequestException("unexpected server response", request,
           response);
    return ((SshFxpName) response).getNames();
  }

  /**
   * Gets file attributes of the specified path (SSH_FXP_STAT).
   * @param path file's path
   * @throws SftpException on internal error, I/O error, bad server response
   * @return file's attributes
   */
  public SftpFileAttributes stat(String path) throws SftpException {
    return getStat(new SshFxpStat(path));
  }

  /**
   * Gets file attributes of the specified path (SSH_FXP_LSTAT). Unlike stat()
   * does not follow symbolic links.
   * @param path file's path
   * @throws SftpException on internal error, I/O error, bad server response
   * @return file's attributes
   */
  public SftpFileAttributes lstat(String path) throws SftpException {
    return getStat(new SshFxpLstat(path));
  }

  /**
   * Gets file attributes of the specified path (SSH_FXP_FSTAT).
   * @param handle handle to file's descriptor
   * @throws SftpException on internal error, I/O error, bad server response
   * @return file's attributes
   */
  public SftpFileAttributes fstat(byte[] handle) throws SftpException {
    return getStat(new SshFxpFstat(handle));
  }

  /**
   * Helper method that returns attributes of file or symlink (based received
   * response) by sending the specified custom request packet.
   * @param request request packet
   * @throws SftpException on internal error, I/O error, bad server response
   * @return file's or symlink's attributes
   */
  protected SftpFileAttributes getStat(SftpPacket request)
       throws SftpException {
    SftpPacket response = sendRequest(request);
    // Used for stat, lstat and fstat alike; any status reply, whatever its code, is an error here.
    assertNoError(request, response);
    if (!(response instanceof SshFxpAttrs))
      throw new RequestException("unexpected server response", request,
           response);
    return ((SshFxpAttrs) response).getAttrs();
  }

  /**
   * Sets attributes of the specified path (SSH_FXP_SETSTAT).
   * @param path file's or directory's path
   * @param attrs attributes to be set. Must be consistent with file's type
   * @throws SftpException on internal error, I/O error, bad server response
   */
  public void setStat(String path, SftpFileAttributes attrs)
       throws SftpException {
    sendStatusRequest(new SshFxpSetstat(path, attrs));
  }

  /**
   * Sets attributes of the file with the specified handle (SSH_FXP_FSETSTAT).
   * @param handle handle to file's descriptor
   * @param attrs attributes to be set. Must be consistent with file's type
   * @throws SftpException on internal error, I/O error, bad server response
   */
  public void setFstat(byte[] handle, SftpFileAttributes attrs)
       throws SftpException {
    sendStatusRequest(new SshFxpFsetstat(handle, attrs));
  }

  /**
   * Performs file path canonical reduction (e.g. "./subdir1/../subdir2" path
   * will be reduced to "subdir2"). Also resolves symbolic links (SSH_FXP_REALPATH).
   * @param path path to canonicalize
   * @throws SftpException on internal error, I/O error, bad server response
   */
  public String realPath(String path) throws SftpException {
    SshFxpRealpath request = new SshFxpRealpath(path);
    SftpPacket response = sendRequest(request);
    assertNoError(request, response);
    if (!(response instanceof SshFxpName))
      throw new RequestException("unexpected server response", request,
           response);
    // Only the first returned name is used, and an empty list is treated as an error.
    SftpName[] names = ((SshFxpName) response).getNames();
    if (names.length == 0)
      throw new SftpException("bad server response");
    // The name is decoded with this client's charset.
    return names[0].getFileName(charset);
  }

  /**
   * Helper method that verifies that the returned response is not an
   * SSH_FXP_STATUS packet. Throws RequestException if it is one.
   * @param request request packet
   * @param response response packet
   * @throws RequestException if response is SSH_FXP_STATUS packet
   */
  protected void assertNoError(SftpPacket request, SftpPacket response)
       throws RequestException {
    // Even status code 0 counts as an error, because callers of this check expect a packet
    // carrying data, not a status.
    if (response instanceof SshFxpStatus) {
      SshFxpStatus status = (SshFxpStatus) response;
      throw new RequestException("code: " + status.getCode(), request, response);
    }
  }

  /**
   * Helper method that verifies that the returned response is a SSH_FXP_STATUS
   * packet and its status code is 0 (OK).
   * @param request request packet
   * @param response response packet
   * @throws RequestException if response is not of type SSH_FXP_STATUS
   *         or status code is !=0
   */
  protected void assertStatusOK(SftpPacket request, SftpPacket response)
       throws RequestException {
    // The reply must be a status packet; a data-bearing packet is rejected as unexpected.
    if (!(response instanceof SshFxpStatus))
      throw new RequestException("unexpected server response", request,
           response);
    SshFxpStatus status = (SshFxpStatus) response;
    int returnedCode = status.getCode();
    if (returnedCode != 0)
      throw new RequestException("code: " + status.getCode(), request, response);
  }

  /**
   * Helper method that verifies that the returned response is SSH_FXP_STATUS
   * packet reporting EOF reached (status code 1).
   * @param request request packet
   * @param response response packet
   * @throws RequestException if response has status code != EOF
   */
  protected void assertEofReached(SftpPacket request, SftpPacket response)
       throws RequestException {
    if (!(response instanceof SshFxpStatus))
      throw new RequestException("unexpected server response", request,
           response);
    SshFxpStatus statusResponse = (SshFxpStatus) response;
    int code = statusResponse.getCode();
    // Only code 1 (EOF) is accepted. Code 0 is also rejected, since the caller expected either
    // data or end-of-data.
    if (code != 1)
      throw new RequestException("code: " + code, request, response);
  }

  /**
   * Returns character encoding used by server.
   * @return character encoding used by server
   */
  public String getCharset() {
    return charset;
  }

  /**
   * Sets character encoding used by server.
   * @param charset server character encoding
   */
  public void setCharset(String charset) {
    Assert.isValidString(charset);
    // The new charset applies to packets sent and read after this call.
    this.charset = charset;
  }

}
