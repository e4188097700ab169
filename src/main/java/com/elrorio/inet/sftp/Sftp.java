package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileFilter;
import com.elrorio.inet.file.JFileInputStream;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JFileOutputStream;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.file.WildcardFileFilter;
import com.elrorio.inet.sftp.events.SftpChangeDirEvent;
import com.elrorio.inet.sftp.events.SftpConnectedEvent;
import com.elrorio.inet.sftp.events.SftpCreateDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteFileEvent;
import com.elrorio.inet.sftp.events.SftpDisconnectedEvent;
import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpListingEvent;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpRenameFileEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v4.SftpClient4;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Logger;
import com.elrorio.util.Wildcard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * SFTP client API in the form of the FTP client: it connects through an SftpConfiguration, works
 * on remote files through SftpClient and SftpFile, keeps a remote working directory and a local
 * directory, and reports what it does to its SftpListeners.
 * <br>
 * Remote names are resolved against the remote working directory, local names against the local
 * directory. In ASCII mode line ends are converted on the client side: an upload writes the line
 * terminator (see {@link #setLineTerminator}), a download writes the local line separator.
 */
public class Sftp {

  /**
   * Transfer mode: line ends are converted. The value is the FTP client's.
   */
  public final static int ASCII = 1;

  /**
   * Transfer mode: bytes are copied unchanged. The value is the FTP client's.
   */
  public final static int BINARY = 2;

  /**
   * Default size of the blocks read and written. SFTP servers accept reads and writes of 32 KiB.
   */
  private final static int DEFAULT_BLOCK_SIZE = 32768;

  /**
   * Line separator of the local files.
   */
  private final static String LOCAL_LINE_END = System.getProperty("line.separator");

  /**
   * Configuration the clients are created with (version, charset, logger).
   */
  private final SftpConfiguration config = new SftpConfiguration();

  /**
   * Host, port, user, password and key of the connection.
   */
  private final SshParameters params;

  /**
   * Connect timeout in milliseconds.
   */
  private long timeout = 0;

  /**
   * The connected client, or null.
   */
  private SftpClient client = null;

  /**
   * Remote working directory, an absolute path once connected.
   */
  private String dir = null;

  private File localDir = new File(System.getProperty("user.dir"));
  private int mode = BINARY;
  private String lineTerminator = "\n";
  private int blockSize = DEFAULT_BLOCK_SIZE;
  private boolean debug = false;
  private volatile boolean interrupted = false;

  /**
   * Holds SftpListener instances. Add and remove replace it with a changed copy, so an event
   * loop never sees it change.
   */
  private Vector listeners = new Vector();

  /**
   * Creates a client for the host, port, user, password and key of the parameters. Nothing is
   * connected until {@link #connect} is called.
   * @param params non-null connection parameters
   */
  public Sftp(SshParameters params) {
    Assert.notNull(params);
    this.params = params;
  }

  // Listeners -----------------------------------------------------------------

  /**
   * Adds a listener for this client's events.
   * @param listener non-null listener
   */
  public void addSftpListener(SftpListener listener) {
    Assert.notNull(listener);
    Vector listeners = (Vector) this.listeners.clone();
    listeners.addElement(listener);
    synchronized (this) {
      this.listeners = listeners;
    }
  }

  /**
   * Removes a listener added with {@link #addSftpListener}.
   * @param listener the listener
   */
  public void removeSftpListener(SftpListener listener) {
    Vector listeners = (Vector) this.listeners.clone();
    listeners.removeElement(listener);
    synchronized (this) {
      this.listeners = listeners;
    }
  }

  private void fireEvent(SftpEvent event) {
    for (Iterator i = listeners.iterator(); i.hasNext(); )
      event.accept((SftpListener) i.next());
  }

  // Connection ----------------------------------------------------------------

  /**
   * Opens the SSH connection, logs in, starts the SFTP subsystem and sets the remote working
   * directory to the server's default directory. An open connection is closed first.
   * @throws SftpException if the connection or the login fails
   */
  public void connect() throws SftpException {
    if (isConnected())
      disconnect();
    ConnectionParameters conParams =
         new ConnectionParameters(params.getHost(), params.getSshPort());
    conParams.setConnectionTimeout((int) timeout);
    User user = new User(params.getUser(), params.getPassword(), params.getKeyPair());
    client = config.createClient(conParams, user);
    try {
      dir = client.realPath(config.getWorkingDirectory());
    } catch (SftpException e) {
      client.close();
      client = null;
      throw e;
    }
    fireEvent(new SftpConnectedEvent(this, params.getHost()));
  }

  /**
   * Closes the connection. Does nothing if not connected.
   */
  public void disconnect() {
    if (client == null)
      return;
    client.close();
    client = null;
    fireEvent(new SftpDisconnectedEvent(this, params.getHost()));
  }

  /**
   * @return true if a connection is open
   */
  public boolean isConnected() {
    return client != null && !client.isClosed();
  }

  /**
   * Returns the configuration the next connection is made with (protocol version, charset).
   * @return non-null configuration
   */
  public SftpConfiguration getConfiguration() {
    return config;
  }

  public String getHostname() {
    return params.getHost();
  }

  public void setHostname(String hostname) {
    params.setHost(hostname);
  }

  public int getPort() {
    return params.getSshPort();
  }

  public void setPort(int port) {
    params.setSshPort(port);
  }

  public String getUsername() {
    return params.getUser();
  }

  public void setUsername(String username) {
    params.setUser(username);
  }

  public String getPassword() {
    return params.getPassword();
  }

  public void setPassword(String password) {
    params.setPassword(password);
  }

  /**
   * @return the connect timeout in milliseconds
   */
  public long getTimeout() {
    return timeout;
  }

  /**
   * Sets the connect timeout used by the next connect; 0 waits without limit.
   * @param timeout milliseconds
   */
  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

  /**
   * @return the character encoding of the names on the wire
   */
  public String getWireEncoding() {
    return config.getServerCharset();
  }

  /**
   * Sets the character encoding of the names on the wire, for the open connection too.
   * @param encoding a charset name
   */
  public void setWireEncoding(String encoding) {
    config.setServerCharset(encoding);
    if (client != null)
      client.setCharset(encoding);
  }

  public int getBlockTransferSize() {
    return blockSize;
  }

  /**
   * Sets the size of the blocks read and written by transfers.
   * @param size bytes, greater than 0
   */
  public void setBlockTransferSize(int size) {
    Assert.greater(size, 0, "bad block size: " + size);
    blockSize = size;
  }

  public boolean getDebug() {
    return debug;
  }

  /**
   * Turns the packet log of the SSH and SFTP layers on or off. It applies to the connections
   * opened afterwards.
   * @param debug true to log
   */
  public void setDebug(boolean debug) {
    this.debug = debug;
    config.setLoggerLevel(debug ? Logger.Level.INFO : Logger.Level.OFF);
  }

  public PrintStream getDebugStream() {
    return config.getLoggerStream();
  }

  /**
   * Sets the stream the packet log goes to.
   * @param debugStream non-null stream
   */
  public void setDebugStream(PrintStream debugStream) {
    Assert.notNull(debugStream);
    config.setLoggerStream(debugStream);
  }

  /**
   * Stops the running transfer at its next block; later transfers fail until {@link #reset}.
   */
  public void interrupt() {
    interrupted = true;
  }

  public boolean interrupted() {
    return interrupted;
  }

  /**
   * Clears the interrupted state.
   */
  public void reset() {
    interrupted = false;
  }

  // Transfer mode -------------------------------------------------------------

  /**
   * @return {@link #BINARY} or {@link #ASCII}
   */
  public int getMode() {
    return mode;
  }

  public void setAscii() {
    mode = ASCII;
  }

  public void setBinary() {
    mode = BINARY;
  }

  /**
   * Sets the line end of the remote text files, which ASCII uploads write: "\r\n", "\r" or "\n"
   * (the default).
   * @param lineTerminator non-empty line end
   */
  public void setLineTerminator(String lineTerminator) {
    Assert.notNull(lineTerminator);
    Assert.isTrue(lineTerminator.length() > 0, "empty line terminator");
    this.lineTerminator = lineTerminator;
  }

  // Remote directories --------------------------------------------------------

  /**
   * @return the absolute path of the remote working directory
   * @throws SftpException if not connected
   */
  public String getDir() throws SftpException {
    ensureConnected();
    return dir;
  }

  /**
   * Changes the remote working directory.
   * @param name directory, absolute or relative to the working directory
   * @throws SftpException if it is no directory or does not exist
   */
  public void setDir(String name) throws SftpException {
    ensureConnected();
    try {
      String path = client.realPath(resolve(name));
      if (!getFile(path).isDirectory())
        throw new SftpException("Not a directory: " + name);
      dir = path;
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, name);
    }
    fireEvent(new SftpChangeDirEvent(this, dir));
  }

  /**
   * Changes the remote working directory to its parent.
   * @throws SftpException on a server error
   */
  public void setDirUp() throws SftpException {
    setDir("..");
  }

  /**
   * Makes a remote directory, if it does not exist.
   * @param name directory, absolute or relative to the working directory
   * @throws SftpException on a server error
   */
  public void makeDir(String name) throws SftpException {
    ensureConnected();
    String path = resolve(name);
    SftpFile file = getFile(path);
    try {
      if (file.exists())
        return;
      file.createNewDirectory();
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, name);
    }
    fireEvent(new SftpCreateDirEvent(this, PathTools.getName(path), parentOf(path)));
  }

  /**
   * Makes each directory of the path that does not exist.
   * @param name directory path, absolute or relative to the working directory
   * @throws SftpException on a server error
   */
  public void makeDirRecursive(String name) throws SftpException {
    ensureConnected();
    String path = resolve(name);
    int pos = 0;
    while ((pos = path.indexOf('/', pos + 1)) > 0)
      makeDir(path.substring(0, pos));
    if (!path.endsWith("/"))
      makeDir(path);
  }

  /**
   * Deletes a remote directory.
   * @param name directory, absolute or relative to the working directory
   * @param recursive true to delete its contents first
   * @throws SftpException on a server error
   */
  public void deleteDir(String name, boolean recursive) throws SftpException {
    ensureConnected();
    String path = resolve(name);
    try {
      if (recursive)
        getFile(path).deleteRecursive();
      else
        client.rmdir(path);
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, name);
    }
    fireEvent(new SftpDeleteDirEvent(this, PathTools.getName(path), parentOf(path)));
  }

  /**
   * Deletes an empty remote directory.
   * @param name directory, absolute or relative to the working directory
   * @throws SftpException on a server error
   */
  public void deleteDir(String name) throws SftpException {
    deleteDir(name, false);
  }

  // Remote files --------------------------------------------------------------

  /**
   * Deletes a remote file.
   * @param name file, absolute or relative to the working directory
   * @throws SftpException on a server error
   */
  public void deleteFile(String name) throws SftpException {
    ensureConnected();
    String path = resolve(name);
    client.remove(path);
    fireEvent(new SftpDeleteFileEvent(this, PathTools.getName(path), parentOf(path)));
  }

  /**
   * Deletes the remote files (not the directories) that match a wildcard.
   * @param filter wildcard, may start with a directory
   * @throws SftpException on a server error
   */
  public void mdelete(String filter) throws SftpException {
    JFile[] files = list(filter, false);
    for (int i = 0; i < files.length; i++)
      if (!((SftpFile) files[i]).isDirectory())
        deleteFile(files[i].getPath());
  }

  /**
   * Renames or moves a remote file or directory (SFTP version 2 and later).
   * @param from the old name
   * @param to the new name
   * @throws SftpException on a server error
   */
  public void renameFile(String from, String to) throws SftpException {
    ensureConnected();
    try {
      getFile(resolve(from)).renameTo(getFile(resolve(to)));
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, from);
    }
    fireEvent(new SftpRenameFileEvent(this, from, to, dir.endsWith("/") ? dir : dir + "/"));
  }

  /**
   * @param name remote file
   * @return the size in bytes
   * @throws SftpException on a server error
   */
  public long getFilesize(String name) throws SftpException {
    ensureConnected();
    try {
      return getFile(resolve(name)).getFilesize();
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, name);
    }
  }

  /**
   * @param name remote file
   * @return the modification time
   * @throws SftpException on a server error
   */
  public Date getFileTimestamp(String name) throws SftpException {
    ensureConnected();
    try {
      return getFile(resolve(name)).getDate();
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, name);
    }
  }

  /**
   * Sets the modification time of a remote file; the access time is kept.
   * @param name remote file
   * @param date the new modification time, to the second
   * @throws SftpException on a server error
   */
  public void setFileTimestamp(String name, Date date) throws SftpException {
    ensureConnected();
    Assert.notNull(date);
    String path = resolve(name);
    try {
      // Only the times are sent: a whole cached attribute set would also reset the size.
      SftpFileAttributes attrs = (client.getVersion() >= SftpClient4.VERSION) ?
           new SftpFileAttributes2() : new SftpFileAttributes();
      attrs.setAtime(getFile(path).getAccessTime());
      attrs.setMtime(date.getTime() / 1000L);
      client.setStat(path, attrs);
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, name);
    }
  }

  // Listings ------------------------------------------------------------------

  /**
   * @return the SftpFiles of the working directory
   * @throws SftpException on a server error
   */
  public Enumeration getDirListing() throws SftpException {
    return getDirListing(null);
  }

  /**
   * Lists a directory, or the entries of the working directory that match a wildcard.
   * @param dirOrFilter a directory, a wildcard (may start with a directory) or null
   * @return the SftpFiles listed
   * @throws SftpException on a server error
   */
  public Enumeration getDirListing(String dirOrFilter) throws SftpException {
    JFile[] files = list(dirOrFilter, true);
    Vector result = new Vector(files.length);
    for (int i = 0; i < files.length; i++)
      result.addElement(files[i]);
    fireEvent(new SftpListingEvent(this, result.elements()));
    return result.elements();
  }

  /**
   * @return the working directory's listing, one entry a line
   * @throws SftpException on a server error
   */
  public String getDirListingAsString() throws SftpException {
    return getDirListingAsString(null);
  }

  /**
   * Lists as {@link #getDirListing(String)} does, one entry a line: permissions, owner, group,
   * size, date (GMT) and name.
   * @param dirOrFilter a directory, a wildcard (may start with a directory) or null
   * @return the listing
   * @throws SftpException on a server error
   */
  public String getDirListingAsString(String dirOrFilter) throws SftpException {
    StringBuffer buf = new StringBuffer();
    for (Enumeration e = getDirListing(dirOrFilter); e.hasMoreElements(); ) {
      if (buf.length() > 0)
        buf.append('\n');
      buf.append(e.nextElement());
    }
    return buf.toString();
  }

  /**
   * @return the names in the working directory
   * @throws SftpException on a server error
   */
  public Enumeration getNameListing() throws SftpException {
    return getNameListing(null);
  }

  /**
   * Lists names as {@link #getDirListing(String)} lists entries.
   * @param dirOrFilter a directory, a wildcard (may start with a directory) or null
   * @return the names (Strings)
   * @throws SftpException on a server error
   */
  public Enumeration getNameListing(String dirOrFilter) throws SftpException {
    JFile[] files = list(dirOrFilter, true);
    Vector result = new Vector(files.length);
    for (int i = 0; i < files.length; i++)
      result.addElement(files[i].getFilename());
    return result.elements();
  }

  /**
   * @param directory remote directory
   * @return the SftpFiles of the files (not the directories) in the directory tree
   * @throws SftpException on a server error
   */
  public Vector getRemoteFileList(String directory) throws SftpException {
    ensureConnected();
    Vector result = new Vector();
    addFiles(getFile(resolve(directory)), result);
    return result;
  }

  private void addFiles(SftpFile directory, Vector result) throws SftpException {
    JFile[] files;
    try {
      files = directory.listFiles();
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, directory.getPath());
    }
    for (int i = 0; i < files.length; i++)
      if (((SftpFile) files[i]).isDirectory())
        addFiles((SftpFile) files[i], result);
      else
        result.addElement(files[i]);
  }

  /**
   * A directory is listed whole; anything else is a wildcard, on the names of the working
   * directory or of the directory it starts with.
   */
  private JFile[] list(String dirOrFilter, boolean dirAllowed) throws SftpException {
    ensureConnected();
    try {
      if (dirOrFilter == null)
        return getFile(dir).listFiles();
      String path = resolve(dirOrFilter);
      SftpFile file = getFile(path);
      if (dirAllowed && file.exists() && file.isDirectory())
        return file.listFiles();
      JFileFilter filter = new WildcardFileFilter(PathTools.getName(path));
      return getFile(parentOf(path)).listFiles(filter);
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, dirOrFilter);
    }
  }

  // Local directory -----------------------------------------------------------

  /**
   * @return the local directory, where relative local names are resolved
   */
  public File getLocalDir() {
    return localDir;
  }

  public void setLocalDir(File localDir) {
    Assert.notNull(localDir);
    this.localDir = localDir;
  }

  /**
   * @return the Files of the local directory
   */
  public Enumeration getLocalDirListing() {
    Vector result = new Vector();
    File[] files = localDir.listFiles();
    for (int i = 0; files != null && i < files.length; i++)
      result.addElement(files[i]);
    return result.elements();
  }

  /**
   * Makes a local directory and the missing ones above it.
   * @param name directory, absolute or relative to the local directory
   * @return the directory
   */
  public File makeLocalDir(String name) {
    File result = getLocalFile(name);
    result.mkdirs();
    return result;
  }

  // Downloads -----------------------------------------------------------------

  /**
   * Downloads a remote file into the local directory, under its own name.
   * @param remoteFile remote file
   * @return the local file
   * @throws SftpException on a server or local error
   */
  public File download(String remoteFile) throws SftpException {
    return download(PathTools.getName(remoteFile), remoteFile);
  }

  /**
   * Downloads a remote file into a local file.
   * @param localFile local file, absolute or relative to the local directory
   * @param remoteFile remote file
   * @return the local file
   * @throws SftpException on a server or local error
   */
  public File download(String localFile, String remoteFile) throws SftpException {
    File file = getLocalFile(localFile);
    download(file, remoteFile, 0L);
    return file;
  }

  /**
   * Downloads a remote file into a stream, which is left open.
   * @param out the stream
   * @param remoteFile remote file
   * @throws SftpException on a server or local error
   */
  public void download(OutputStream out, String remoteFile) throws SftpException {
    download(out, getRemoteFile(remoteFile), 0L, remoteFile);
  }

  /**
   * Continues the download of a remote file into the local file of the same name.
   * @param remoteFile remote file
   * @param offset where to start in the remote file; 0 downloads it whole
   * @throws SftpException on a server or local error
   */
  public void resumeDownload(String remoteFile, long offset) throws SftpException {
    resumeDownload(PathTools.getName(remoteFile), remoteFile, offset);
  }

  /**
   * Continues the download of a remote file: from the offset on, its bytes are appended to the
   * local file. With offset 0 the local file is written anew.
   * @param localFile local file, absolute or relative to the local directory
   * @param remoteFile remote file
   * @param offset where to start in the remote file
   * @throws SftpException on a server or local error
   */
  public void resumeDownload(String localFile, String remoteFile, long offset)
       throws SftpException {
    download(getLocalFile(localFile), remoteFile, offset);
  }

  /**
   * Downloads the remote files (not the directories) that match a wildcard into the local
   * directory.
   * @param filter wildcard, may start with a directory
   * @throws SftpException on a server or local error
   */
  public void mdownload(String filter) throws SftpException {
    JFile[] files = list(filter, false);
    for (int i = 0; i < files.length; i++)
      if (!((SftpFile) files[i]).isDirectory())
        download(files[i].getFilename(), files[i].getPath());
  }

  /**
   * Downloads the named remote files into the local directory.
   * @param names remote file names (Strings)
   * @throws SftpException on a server or local error
   */
  public void mdownload(Enumeration names) throws SftpException {
    while (names.hasMoreElements())
      download((String) names.nextElement());
  }

  /**
   * Downloads a remote directory tree into a directory of the same name in the local directory.
   * @param remoteDir remote directory
   * @throws SftpException on a server or local error
   */
  public void downloadDir(String remoteDir) throws SftpException {
    downloadDir(remoteDir, 0);
  }

  /**
   * Downloads a remote directory tree, trying each file up to retryLimit more times.
   * @param remoteDir remote directory
   * @param retryLimit times to try a failed file again
   * @throws SftpException on a server or local error
   */
  public void downloadDir(String remoteDir, int retryLimit) throws SftpException {
    ensureConnected();
    String path = client.realPath(resolve(remoteDir));
    downloadDir(getFile(path), new File(localDir, PathTools.getName(path)), retryLimit);
  }

  private void downloadDir(SftpFile remoteDir, File local, int retryLimit) throws SftpException {
    JFile[] files;
    try {
      files = remoteDir.listFiles();
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, remoteDir.getPath());
    }
    local.mkdirs();
    for (int i = 0; i < files.length; i++) {
      File localFile = new File(local, files[i].getFilename());
      if (((SftpFile) files[i]).isDirectory())
        downloadDir((SftpFile) files[i], localFile, retryLimit);
      else
        for (int tries = 0; ; tries++)
          try {
            download(localFile, files[i].getPath(), 0L);
            break;
          } catch (SftpException e) {
            if (tries >= retryLimit)
              throw e;
          }
    }
  }

  /**
   * @param remoteFile remote file
   * @param pos where to start reading
   * @return a stream that reads the remote file
   * @throws SftpException on a server error
   */
  public InputStream getInputStream(String remoteFile, long pos) throws SftpException {
    ensureConnected();
    try {
      return new JFileInputStream(getFile(resolve(remoteFile)), pos);
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, remoteFile);
    } catch (SftpException e) {
      throw e;
    } catch (IOException e) {
      throw new SftpException(e.getMessage(), e);
    }
  }

  private void download(File local, String remoteFile, long offset) throws SftpException {
    // The remote file is looked up before the local one is made, so a missing file leaves none.
    SftpFile file = getRemoteFile(remoteFile);
    OutputStream out = null;
    try {
      out = new FileOutputStream(local, offset > 0);
      download(out, file, offset, remoteFile);
    } catch (SftpException e) {
      throw e;
    } catch (IOException e) {
      throw new SftpException(e.getMessage(), e);
    } finally {
      IOTools.close(out);
    }
  }

  /**
   * Returns the remote file with its attributes read.
   */
  private SftpFile getRemoteFile(String name) throws SftpException {
    ensureConnected();
    SftpFile file = getFile(resolve(name));
    try {
      file.getFilesize();
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, name);
    }
    return file;
  }

  private void download(OutputStream out, SftpFile file, long offset, String name)
       throws SftpException {
    long start = System.currentTimeMillis();
    long bytes;
    InputStream in = null;
    try {
      in = new JFileInputStream(file, offset);
      bytes = copy(in, out, file.getPath(), SftpProgressEvent.DOWNLOAD, file.getFilesize());
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, name);
    } catch (SftpException e) {
      throw e;
    } catch (IOException e) {
      throw new SftpException(e.getMessage(), e);
    } finally {
      IOTools.close(in);
    }
    fireEvent(new SftpDownloadEvent(this, file.getFilename(), parentOf(file.getPath()), bytes,
         System.currentTimeMillis() - start));
  }

  // Uploads -------------------------------------------------------------------

  /**
   * Uploads a local file into the working directory, under its own name.
   * @param file local file
   * @throws SftpException on a server or local error
   */
  public void upload(File file) throws SftpException {
    upload(file, file.getName(), false);
  }

  public void upload(File file, boolean append) throws SftpException {
    upload(file, file.getName(), append);
  }

  public void upload(File file, String remoteFile) throws SftpException {
    upload(file, remoteFile, false);
  }

  /**
   * Uploads a local file.
   * @param file local file
   * @param remoteFile remote file, absolute or relative to the working directory
   * @param append true to add to the end of the remote file, false to replace it
   * @throws SftpException on a server or local error
   */
  public void upload(File file, String remoteFile, boolean append) throws SftpException {
    upload(file, remoteFile, 0L, append);
  }

  /**
   * Uploads a file of the local directory into the working directory.
   * @param name local file, absolute or relative to the local directory
   * @throws SftpException on a server or local error
   */
  public void upload(String name) throws SftpException {
    upload(getLocalFile(name), false);
  }

  public void upload(String name, boolean append) throws SftpException {
    upload(getLocalFile(name), append);
  }

  public void upload(String name, String remoteFile) throws SftpException {
    upload(getLocalFile(name), remoteFile, false);
  }

  public void upload(String name, String remoteFile, boolean append) throws SftpException {
    upload(getLocalFile(name), remoteFile, append);
  }

  /**
   * Uploads bytes into a remote file.
   * @param data the bytes
   * @param remoteFile remote file
   * @param append true to add to the end of the remote file, false to replace it
   * @throws SftpException on a server error
   */
  public void upload(byte[] data, String remoteFile, boolean append) throws SftpException {
    upload(new ByteArrayInputStream(data), data.length, remoteFile, 0L, append);
  }

  public void upload(byte[] data, String remoteFile) throws SftpException {
    upload(data, remoteFile, false);
  }

  /**
   * Uploads the files of a local directory whose names end with the extension into the working
   * directory.
   * @param extension name ending, e.g. ".txt"
   * @param localDir local directory
   * @throws SftpException on a server or local error
   */
  public void upload(String extension, File localDir) throws SftpException {
    File[] files = listLocal(localDir);
    for (int i = 0; i < files.length; i++)
      if (files[i].isFile() && files[i].getName().endsWith(extension))
        upload(files[i]);
  }

  /**
   * Uploads the local files that match a wildcard into the working directory.
   * @param filter wildcard, may start with a local directory
   * @throws SftpException on a server or local error
   */
  public void mupload(String filter) throws SftpException {
    File pattern = getLocalFile(filter);
    Wildcard wildcard = new Wildcard(pattern.getName());
    File[] files = listLocal(pattern.getParentFile());
    for (int i = 0; i < files.length; i++)
      if (files[i].isFile() && wildcard.matches(files[i].getName()))
        upload(files[i]);
  }

  /**
   * Uploads the named local files into the working directory.
   * @param names local file names (Strings)
   * @throws SftpException on a server or local error
   */
  public void mupload(Enumeration names) throws SftpException {
    while (names.hasMoreElements())
      upload((String) names.nextElement());
  }

  /**
   * Uploads a local directory tree into a directory of the same name in the working directory.
   * @param localDir local directory
   * @throws SftpException on a server or local error
   */
  public void uploadDir(File localDir) throws SftpException {
    uploadDir(localDir, null, 0);
  }

  /**
   * Uploads a local directory tree, but only the files whose names end with the extension.
   * @param localDir local directory
   * @param extension name ending, or null for every file
   * @throws SftpException on a server or local error
   */
  public void uploadDir(File localDir, String extension) throws SftpException {
    uploadDir(localDir, extension, 0);
  }

  /**
   * Uploads a local directory tree, trying each file up to retryLimit more times.
   * @param localDir local directory
   * @param extension name ending, or null for every file
   * @param retryLimit times to try a failed file again
   * @throws SftpException on a server or local error
   */
  public void uploadDir(File localDir, String extension, int retryLimit) throws SftpException {
    ensureConnected();
    uploadDir(localDir, resolve(localDir.getName()), extension, retryLimit);
  }

  private void uploadDir(File local, String remoteDir, String extension, int retryLimit)
       throws SftpException {
    File[] files = listLocal(local);
    makeDir(remoteDir);
    for (int i = 0; i < files.length; i++) {
      String remoteFile = remoteDir + "/" + files[i].getName();
      if (files[i].isDirectory())
        uploadDir(files[i], remoteFile, extension, retryLimit);
      else if (extension == null || files[i].getName().endsWith(extension))
        for (int tries = 0; ; tries++)
          try {
            upload(files[i], remoteFile, false);
            break;
          } catch (SftpException e) {
            if (tries >= retryLimit)
              throw e;
          }
    }
  }

  /**
   * Continues the upload of a local file into the remote file of the same name.
   * @param file local file
   * @param offset where to start in both files; 0 uploads the file whole
   * @throws SftpException on a server or local error
   */
  public void resumeUpload(File file, long offset) throws SftpException {
    resumeUpload(file, file.getName(), offset);
  }

  public void resumeUpload(String name, long offset) throws SftpException {
    resumeUpload(getLocalFile(name), offset);
  }

  /**
   * Continues the upload of a local file: its bytes from the offset on are written into the
   * remote file from the same offset on.
   * @param file local file
   * @param remoteFile remote file
   * @param offset where to start in both files
   * @throws SftpException on a server or local error
   */
  public void resumeUpload(File file, String remoteFile, long offset) throws SftpException {
    upload(file, remoteFile, offset, false);
  }

  /**
   * Opens a remote file for writing.
   * @param remoteFile remote file
   * @param offset where to start writing, without cutting the file, if greater than 0
   * @param append true to write at the end of the file
   * @return the stream
   * @throws SftpException on a server error
   */
  public OutputStream getOutputStream(String remoteFile, long offset, boolean append)
       throws SftpException {
    ensureConnected();
    SftpFile file = getFile(resolve(remoteFile));
    try {
      if (append) {
        JFileOpenFlags flags = new JFileOpenFlags();
        flags.setOpenOrCreate(true);
        flags.setAppend(true);
        JAcl.Mask access = new JAcl.Mask();
        access.setWriteData(true);
        access.setAppendData(true);
        JRandomAccessFile raf = file.getRandomAccessFile(flags, access);
        OutputStream out = new JFileOutputStream(raf);
        // The pointer is set to the end too, for servers that write at the given offset.
        try {
          raf.setFilePointer(file.getFilesize());
        } catch (IOException e) {
          IOTools.close(out);
          throw e;
        }
        return out;
      }
      return (offset > 0) ? new JFileOutputStream(file, offset) : new JFileOutputStream(file);
    } catch (RequestException e) {
      throw SftpExceptionFactory.getException(e, remoteFile);
    } catch (SftpException e) {
      throw e;
    } catch (IOException e) {
      throw new SftpException(e.getMessage(), e);
    }
  }

  private void upload(File file, String remoteFile, long offset, boolean append)
       throws SftpException {
    InputStream in = null;
    try {
      in = new FileInputStream(file);
      in.skip(offset);
      upload(in, file.length(), remoteFile, offset, append);
    } catch (SftpException e) {
      throw e;
    } catch (IOException e) {
      throw new SftpException(e.getMessage(), e);
    } finally {
      IOTools.close(in);
    }
  }

  private void upload(InputStream in, long size, String remoteFile, long offset, boolean append)
       throws SftpException {
    long start = System.currentTimeMillis();
    long bytes;
    String path = resolve(remoteFile);
    OutputStream out = getOutputStream(path, offset, append);
    try {
      bytes = copy(in, out, path, SftpProgressEvent.UPLOAD, size);
    } catch (SftpException e) {
      throw e;
    } catch (IOException e) {
      throw new SftpException(e.getMessage(), e);
    } finally {
      IOTools.close(out);
    }
    fireEvent(new SftpUploadEvent(this, PathTools.getName(path), parentOf(path), bytes,
         System.currentTimeMillis() - start));
  }

  // Helpers -------------------------------------------------------------------

  /**
   * Copies in to out in blocks, converting line ends in ASCII mode and firing a progress event
   * per block.
   * @return the number of bytes read
   */
  private long copy(InputStream in, OutputStream out, String path, int direction, long size)
       throws IOException {
    byte[] buf = new byte[blockSize];
    String lineEnd = (direction == SftpProgressEvent.UPLOAD) ? lineTerminator : LOCAL_LINE_END;
    LineEnds lineEnds = (mode == ASCII) ? new LineEnds(lineEnd) : null;
    String name = PathTools.getName(path), parent = parentOf(path);
    long bytes = 0;
    int read;
    while ((read = in.read(buf)) != -1) {
      if (interrupted)
        throw new SftpException("Transfer interrupted: " + name);
      if (lineEnds != null) {
        byte[] converted = lineEnds.convert(buf, read);
        if (converted.length > 0)
          out.write(converted);
      } else
        out.write(buf, 0, read);
      bytes += read;
      fireEvent(new SftpProgressEvent(this, name, parent, direction, bytes, read, size));
    }
    out.flush();
    return bytes;
  }

  private void ensureConnected() throws SftpException {
    if (!isConnected())
      throw new SftpException("Not connected to server");
  }

  private SftpFile getFile(String path) {
    return (SftpFile) client.getFile(path);
  }

  private String resolve(String name) {
    Assert.notNull(name);
    return PathTools.resolve(dir, name);
  }

  private File getLocalFile(String name) {
    File file = new File(name);
    return file.isAbsolute() ? file : new File(localDir, name);
  }

  private static File[] listLocal(File dir) throws SftpException {
    File[] files = (dir != null) ? dir.listFiles() : null;
    if (files == null)
      throw new SftpException("Local directory does not exist: " + dir);
    return files;
  }

  /**
   * Returns the directory part of a remote path, with its trailing "/": "/a/b" gives "/a/".
   */
  private static String parentOf(String path) {
    int pos = path.lastIndexOf('/');
    return (pos > 0) ? path.substring(0, pos + 1) : "/";
  }

  /**
   * Converts the line ends CR LF, CR and LF of a byte stream into one line end. A CR LF split
   * between two blocks is still one line end.
   */
  private static class LineEnds {

    private final byte[] terminator;
    private boolean afterCr = false;

    LineEnds(String terminator) {
      this.terminator = terminator.getBytes();
    }

    byte[] convert(byte[] buf, int len) {
      ByteArrayOutputStream out = new ByteArrayOutputStream(len + len / 8);
      for (int i = 0; i < len; i++) {
        byte b = buf[i];
        if (b == '\n' && afterCr) {
          afterCr = false;
          continue;
        }
        afterCr = (b == '\r');
        if (b == '\r' || b == '\n')
          out.write(terminator, 0, terminator.length);
        else
          out.write(b);
      }
      return out.toByteArray();
    }

  }

}
