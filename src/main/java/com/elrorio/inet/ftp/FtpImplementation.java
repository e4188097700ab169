package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class provides basic functionality of Java FTP Client engine.
 */
public abstract class FtpImplementation
{
    /**
     * Default socket timeout.
     */
    protected static final int DEFAULT_TIMEOUT = 30000;
    protected static final int DEFAULT_FTP_PORT = 21;
    protected static final int DEFAULT_SFTP_PORT = 22;

    /**
     * Default block size for buffer.
     */
    private static final int DEFAULT_BLOCK_SIZE = 8192;
    /**
     * Private and used only as the starting linger value.
     */
    private static final int DEFAULT_LINGER = -1;

    /**
     * Vector of listeners.
     */
    private Vector listeners = new Vector(); // event listeners

    /**
     * Ftp or Ftps client this implementation belongs to.
     */
    protected AbstractFtp ftp = null;

    /**
     * Kept in milliseconds and never negative, because setTimeout turns negatives into 0.
     */
    protected int timeout = DEFAULT_TIMEOUT; // socket timeout in ms
    protected int linger = DEFAULT_LINGER; // socket linger
    protected int blockSize = DEFAULT_BLOCK_SIZE; // default transfer size

    protected String host = null; // ftp server address
    /**
     * Address placed in the PORT command; null leaves the choice to the implementation.
     */
    protected String portAddress = null;
    protected int port = 0; // ftp server port

    protected String user = null; // ftp username
    protected String password = null; // ftp password
    protected String account = null; // ftp account

    protected String encoding = null; // transfer data encoding

    /**
     * Volatile because interrupt(), interrupted() and reset() take no lock. A flag set by another
     * thread is still seen by a transfer that holds this object's monitor.
     */
    protected volatile boolean interrupted = false; // interrupt status

    protected String targetFile = null;
    protected String targetPath = null;

    protected boolean debug = false;
    protected PrintStream debugStream = System.out;

    protected boolean autoMode = false;

    /**
     * Wire encoding is what getInputStreamReader and getOutputStreamWriter use. The disk encoding
     * is a separate setting that getEncoding/setEncoding read and write.
     */
    protected String encodingWire = null;
    protected String encodingDisk = null;

    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = "SOCKS5"; //$NON-NLS-1$

    protected String proxyUsername = null;
    protected String proxyPassword = null;
    protected String proxyHostname = null;
    /**
     * clearProxySettings puts the port and type back to these defaults.
     */
    protected int proxyPort = DEFAULT_PROXY_PORT;
    protected String proxyType = DEFAULT_PROXY_TYPE;

    /**
     * A null client is rejected with NullPointerException and the previous value is kept.
     */
    public synchronized void setFtp(AbstractFtp ftp)
    {
        if (ftp == null)
        {
            throw new NullPointerException();
        }
        this.ftp = ftp;
    }

    /**
     * @return ftp server address.
     */
    public synchronized String getHost()
    {
        return host;
    }

    /**
     * @return ftp account.
     */
    public synchronized String getAccount()
    {
        return account;
    }

    /**
     * @param autoMode auto mode flag.
     */
    public synchronized void setAuto(boolean autoMode)
    {
        this.autoMode = autoMode;
    }

    /**
     * @param host ftp server hostname or IP address, ex. ftp.host.example or 203.0.113.10
     */
    public synchronized void setHost(String host)
    {
        this.host = host;
    }

    /**
     * @param account ftp account.
     */
    public synchronized void setAccount(String account)
    {
        this.account = account;
    }

    /**
     * @return ftp server port number.
     */
    public synchronized int getPort()
    {
        return port;
    }

    /**
     * @param port ftp server port, ex. 21
     */
    public synchronized void setPort(int port)
    {
        this.port = port;
    }

    /**
     * @return ftp username.
     */
    public synchronized String getUser()
    {
        return user;
    }

    /**
     * @param user ftp username
     */
    public synchronized void setUser(String user)
    {
        this.user = user;
    }

    /**
     * Call this method before connect.
     */
    public abstract void setUseEPSV(boolean useEPSV);

    public abstract boolean getUseEPSV();

    /**
     * Call this method before connect.
     */
    public abstract void setUseEPRT(boolean useEPRT);

    public abstract boolean getUseEPRT();

    /**
     * @return ftp password.
     */
    public synchronized String getPassword()
    {
        return password;
    }

    /**
     * @param pwd ftp password
     */
    public synchronized void setPassword(String pwd)
    {
        this.password = pwd;
    }

    /**
     * @return sockets timeout. 0 means infinity.
     */
    public synchronized int getTimeout()
    {
        return timeout;
    }

    /**
     * @param timeout sockets timeout, ex. 30000. 0 means infinity.
     */
    public synchronized void setTimeout(int timeout)
    {
        // Negative values are clamped to 0, which the getter documents as no timeout. For example
        // -5 is stored as 0.
        this.timeout = (timeout > 0 ? timeout : 0);
    }

    /**
     * @param linger linger for socket
     */
    public synchronized void setLinger(int linger)
    {
        this.linger = linger;
    }

    /**
     * @return linger for socket
     */
    public synchronized int getLinger()
    {
        return linger;
    }

    /**
     * Gets java encoding name. Same as {@link #getDiskEncoding()}.
     *
     * @return java encoding name
     */
    public synchronized String getEncoding()
    {
        // Only the disk encoding is returned; the wire encoding used on streams can differ.
        return getDiskEncoding();
    }

    /**
     * Sets java encoding name. Same as {@link #setDiskEncoding(String)}.
     *
     * @param encoding - java encoding name
     */
    public synchronized void setEncoding(String encoding)
    {
        // Changes only the disk encoding. Readers and writers built from streams keep using the
        // wire encoding.
        setDiskEncoding(encoding);
    }

    /**
     * Controls how the Ftp class behaves when SIZE is issued and fails.
     *
     * @param errorOnSizeCommand true to report a failed SIZE as an error
     */
    public abstract void setErrorOnSizeCommand(boolean errorOnSizeCommand);

    public abstract boolean getErrorOnSizeCommand();

    /**
     * @return true if the interrupt flag is set
     */
    public boolean interrupted()
    {
        // Reading the flag does not clear it. It stays set until reset() is called.
        return interrupted;
    }

    /**
     * Sets the interrupt flag.
     */
    public void interrupt()
    {
        // Not synchronized, so it can be called while another thread is inside a synchronized
        // transfer on this object.
        interrupted = true;
    }

    /**
     * Reset interrupted state.
     */
    public void reset()
    {
        interrupted = false;
    }

    public abstract void connect() throws FtpException;

    /**
     * Configures the client port used to perform the data transfer.
     *
     * @param dataPort port for data transfer
     */
    public abstract void setDataPort(int dataPort);

    public abstract int getDataPort();

    /**
     * Setting this value to <code>true</code> will connect to the server before a command is performed each time.
     *
     * @param connectBeforeCommand true to connect each time before a server command is issued.
     */
    public abstract void setConnectBeforeCommand(boolean connectBeforeCommand);

    /**
     * @return true if the client will connect before each command is issued.
     */
    public abstract boolean getConnectBeforeCommand();

    public abstract int getDataPortStart();

    public abstract int getDataPortEnd();

    public abstract void setDataPortStart(int dataPortStart);

    public abstract void setDataPortEnd(int dataPortEnd);

    /**
     * Connect to remote machine.
     *
     * @param waitWelcome if true wait welcome message
     * @throws FtpException FTP engine error
     */
    public abstract void connect(boolean waitWelcome) throws FtpException;

    /**
     * Login to remote machine.
     *
     * @throws FtpException FTP engine error
     */
    public abstract void login() throws FtpException;

    /**
     * Changes target server's password.
     *
     * @param oldPassword password currently in use
     * @param newPassword new password to be set
     * @throws FtpException if an error occurs
     */
    public abstract void changePassword(String oldPassword, String newPassword) throws FtpException;

    /**
     * Close connection to remote machine.
     */
    public abstract void disconnect();

    /**
     * @return true if already connected to ftp server
     */
    public abstract boolean isConnected();

    /**
     * Send FTP command or ftp directive to the FTP server.  This can be used to provide support
     * for additional FTP commands.
     *
     * @param ftpCommand command or directive to be submitted
     * @return the entire chunk of information emitted from the FTP server.
     */
    public abstract String issueCommand(String ftpCommand) throws FtpException;

    /**
     * Send FTP command or ftp directive to the FTP server.  This can be used to provide support
     * for additional FTP commands.  This version checks the response to make sure it is not an
     * error code.
     *
     * @param ftpCommand command or directive to be submitted
     * @return the entire chunk of information emitted from the FTP server.
     */
    public abstract String issueCommandCheck(String ftpCommand) throws FtpException;

    /**
     * Determine if a specific FTP feature is supported  (ex. MDTM, SIZE, MIME, HOST ).
     *
     * @param featureName feature name
     * @return true if feature featureName is supported
     */
    public abstract boolean isFeatureSupported(String featureName);


    public abstract String upload(InputStream in, String remoteName, boolean isAppend, long startPoint, long bytesLeft,
                                  boolean skipResponseRead) throws FtpException;

    public abstract void download(OutputStream out, String name, long startPoint, long bytesLeft) throws FtpException;

    public abstract InputStream getInputStream(String filename, long skipSize) throws FtpException;

    public abstract OutputStream getOutputStream(String filename, boolean append, long skipSize) throws FtpException;

    public abstract String uploadUnique(InputStream in, String remoteName) throws FtpException;

    public abstract long getFileSize(String remoteName) throws FtpException;

    public abstract Date getFileTimeStamp(String remoteName) throws FtpException;

    public abstract void setFileTimeStamp(String remoteName, Date date) throws FtpException;

    public abstract void setFileCreationTime(String remoteName, Date date) throws FtpException;

    public abstract void setFileModificationTime(String remoteName, Date date) throws FtpException;

    public abstract void deleteFile(String remoteName) throws FtpException;

    public abstract void renameFile(String sourceRemoteName, String targetRemoteName) throws FtpException;

    public abstract Vector getDirListing(String path) throws FtpException;

    public abstract Vector getNameListing(String path) throws FtpException;

    public abstract String getDir() throws FtpException;

    public abstract void setDir(String path) throws FtpException;

    public abstract void dirUp() throws FtpException;

    public abstract void makeDir(String dir) throws FtpException;

    public abstract void deleteDir(String dir, boolean recursive) throws FtpException;

    /**
     * Every entry, including the last, is followed by CRLF. An empty listing gives "".
     */
    public synchronized String getDirListingAsString(String path) throws FtpException
    {
        StringBuffer buf = new StringBuffer();
        Vector files = getDirListing(path);
        for (int i = 0; i < files.size(); i++)
        {
            buf.append(files.elementAt(i).toString()).append("\r\n");
        }
        return buf.toString();
    }

    public abstract FtpFile getMachineFileListing(String path) throws FtpException;

    /**
     * Return MLSD list of files and directories as Vector.
     *
     * @param path directory listing path
     * @return vector containing FtpFile objects
     */
    public abstract Vector getMachineDirListing(String path) throws FtpException;

    public abstract Vector getMachineDirListing(String path, String typeFilter) throws FtpException;

    public abstract Vector getFeatures() throws FtpException;

    public abstract String getSystemType() throws FtpException;

    /**
     * Used to query the ftp server and keep the connection alive.
     *
     * @throws com.elrorio.inet.ftp.FtpException
     */
    public abstract String noop() throws FtpException;

    public abstract int getTransferMode();

    public abstract void setTransferMode(int mode) throws FtpException;

    public abstract boolean isPassive();

    public abstract void setPassive(boolean isPassive);

    public abstract void setNATAddress(String ipAddr) throws FtpException;

    public abstract String getNATAddress();

    public abstract void setCompression(boolean compression);

    public abstract boolean getCompression();

    /**
     * @return the response code from ftp server.
     */
    public abstract int getResponseCode();

    /**
     * @return the response from ftp server.
     */
    public abstract String getResponse();

    /**
     * @return buffer size used in file transfer.
     */
    public synchronized int getBlockTransferSize()
    {
        return blockSize;
    }

    /**
     * @param size buffer size to be used in file transfer, ex. 1024
     */
    public synchronized void setBlockTransferSize(int size)
    {
        // Zero and negative sizes are rejected, and the previous block size stays in force.
        if (0 >= size)
        {
            throw new IllegalArgumentException("wrong block size passed: " + size); //$NON-NLS-1$
        }
        this.blockSize = size;
    }

    /**
     * @return debug mode. If true, debug information is printed to the debug stream
     */
    public synchronized boolean getDebug()
    {
        return debug;
    }

    /**
     * @param debug if true, debug information is printed to the debug stream
     */
    public synchronized void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    /**
     * @return stream used for debug information
     */
    public synchronized PrintStream getDebugStream()
    {
        return debugStream;
    }

    /**
     * @param ds debug stream. Used to debug information
     */
    public synchronized void setDebugStream(PrintStream ds)
    {
        this.debugStream = ds;
    }

    /**
     * Adds given <code>FtpListener</code> to receive notifications of different events performed
     * by ftp client.
     *
     * @param listener <code>FtpListener</code> to be added to the listeners list.
     */
    public void addListener(FtpListener listener)
    {
        // Copy-on-write under the lock. The new vector is built aside and only then published, so
        // a fireEvent already iterating the old vector is not disturbed.
        synchronized (this)
        {
            Vector vector = (Vector)listeners.clone();

            // The same listener may be added twice, and it then receives every event twice.
            vector.addElement(listener);

            listeners = vector;
        }
    }

    /**
     * Removes given <code>FtpListener</code> from listeners list.
     *
     * @param listener <code>FtpListener</code> to be removed from listeners list.
     */
    public void removeListener(FtpListener listener)
    {
        synchronized (this)
        {
            Vector vector = (Vector)listeners.clone();

            // removeElement drops only the first occurrence of a listener added more than once.
            vector.removeElement(listener);

            listeners = vector;
        }
    }

    /**
     * @return listeners <code>Vector</code> with <code>FtpListener</code> objects.
     */
    public synchronized Vector getListeners()
    {
        // Returns the vector itself, not a copy. Changes made to it are seen by fireEvent and
        // hasListeners.
        return listeners;
    }

    public synchronized void setListeners(Vector v)
    {
        // The caller's vector is adopted as is. A null here makes fireEvent, hasListeners,
        // addListener and removeListener throw NullPointerException.
        listeners = v;
    }

    /**
     * The target file is the name of the file after transfer.  This may need changing to a specific
     * file name, or it may be set to null to leave it unchanged on the destination machine.
     *
     * @param target optional destination file name; set to null
     *               to cancel.
     */
    public synchronized void setTargetFile(String target)
    {
        this.targetFile = target;
    }

    /**
     * The target path is the path of the file after transfer.  This may need to be changed to a specific
     * path, (the path can be a relative path).
     *
     * @param target optional destination file path; set to null
     *               to cancel.
     */
    public synchronized void setTargetPath(String target)
    {
        this.targetPath = target;
    }

    /**
     * Fires event to all objects which registered themselves as listeners.
     *
     * @param ev - the event to be fired.
     */
    protected synchronized void fireEvent(FtpEvent ev)
    {
        // Listeners are called in registration order while this object's lock is held. A null
        // entry reaches accept, which the event classes ignore.
        for (Iterator i = listeners.iterator(); i.hasNext();)
        {
            FtpListener listener = (FtpListener)i.next();
            ev.accept(listener);
        }
    }

    /**
     * @return true if at least one listener is registered
     */
    protected synchronized boolean hasListeners()
    {
        return listeners.size() > 0;
    }

    /**
     * Get <code>InputStreamReader</code> object based on input stream.
     *
     * @param in - the input stream.
     * @return a new input stream reader.
     * @throws FtpException if any exception occurred
     */
    protected synchronized InputStreamReader getInputStreamReader(InputStream in) throws FtpException
    {
        try
        {
            // A null or empty wire encoding falls back to the platform default charset. An unknown
            // name fails here and is rethrown as FtpException.
            return ((encodingWire != null) && (encodingWire.length() > 0) ?
                    new InputStreamReader(in, encodingWire) :
                    new InputStreamReader(in));
        } catch (Exception ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Get <code>OutputStreamWriter</code> object based on output stream.
     *
     * @param out - the output stream.
     * @return the output stream writer.
     * @throws FtpException if any exception occurred
     */
    protected synchronized OutputStreamWriter getOutputStreamWriter(OutputStream out) throws FtpException
    {
        try
        {
            // As in getInputStreamReader, a null or empty wire encoding means the platform
            // default. Only UnsupportedEncodingException is wrapped here.
            return ((encodingWire != null) && (encodingWire.length() > 0) ?
                    new OutputStreamWriter(out, encodingWire) :
                    new OutputStreamWriter(out));
        } catch (UnsupportedEncodingException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Print debug message to the current debug stream. Debug stream set by
     * <code>System.out</code>, by default.
     *
     * @param msg the debug message.
     */
    protected synchronized void debugPrint(String msg)
    {
        // Nothing is printed unless debug is on and the message is non-blank. Any message starting
        // with "PASS" is masked so the password never reaches the stream. The check is
        // case-sensitive.
        if (debug && (msg != null) && (msg.trim().length() != 0))
        {
            if (msg.startsWith("PASS")) //$NON-NLS-1$
            {
                debugStream.println("PASS ******"); //$NON-NLS-1$
            } else
            {
                debugStream.println(msg);
            }
        }
    }

    /**
     * Skip specified number of bytes from input stream.
     *
     * @param in  the input stream.
     * @param off the start position to skip.
     */
    protected void skip(InputStream in, long off) throws FtpException
    {
        try
        {
            // IOException is converted to FtpException; other failures pass through unchanged.
            in.skipNBytes(off);
        } catch (IOException e)
        {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Delete the remote directory recursively, first deleting all the files within
     * the directory, then deleting any subdirectories, until the directory is empty.
     * Finally delete the directory.
     */
    protected synchronized void deleteDirRecursive(String path) throws FtpException
    {
        // The working directory is saved so it can be restored before path itself is removed. If
        // any step throws, the session is left inside path.
        String curDir = getDir();

        setDir(path); // change working directory

        // An empty argument lists the directory just entered.
        Vector files = getDirListing(""); // list files only @current directory

        for (int i = 0; i < files.size(); i++)
        {
            FtpFile ftpFile = (FtpFile)files.elementAt(i);

            String filename = ftpFile.getFilename();

            if (!ftpFile.isDirectory()) // delete it file
            {
                deleteFile(filename);
            } else // delete it directory
            {
                // "." and ".." must be skipped, otherwise the delete would recurse into the
                // directory itself or its parent.
                if (!(filename.equals(".") ||
                      filename.equals("..")))
                { // skip current and parent directory entries
                    // Subdirectory names are relative to path, which is the current directory at
                    // this point.
                    deleteDir(filename, true);
                }
            }
        }

        // Must run before the final delete. A relative path only resolves to the same directory
        // from the original working directory, and the directory cannot be removed while it is
        // current.
        setDir(curDir); // return working directory

        // For "." or ".." the contents are deleted but the directory itself is kept.
        if (!path.equals(".") && !path.equals(".."))
        {
            deleteDir(path, false);
        }
    }

    public String getDiskEncoding()
    {
        return encodingDisk;
    }

    public void setDiskEncoding(String encoding)
    {
        this.encodingDisk = encoding;
    }

    public String getWireEncoding()
    {
        return encodingWire;
    }

    public void setWireEncoding(String encoding)
    {
        this.encodingWire = encoding;
    }

    /**
     * Gets what address will appear in the PORT command
     *
     * @return public address or null
     */
    public String getPortAddress()
    {
        return portAddress;
    }

    /**
     * Sets what address will appear in the PORT command
     *
     * @param portAddress Public address or null
     */
    public void setPortAddress(String portAddress)
    {
        this.portAddress = portAddress;
    }

    public void setProxyAuthentication(String username, String password)
    {
        this.proxyUsername = username;
        this.proxyPassword = password;
    }

    public String getProxyUsername()
    {
        return proxyUsername;
    }

    public String getProxyPassword()
    {
        return proxyPassword;
    }

    public String getProxyHostname()
    {
        return proxyHostname;
    }

    public int getProxyPort()
    {
        return proxyPort;
    }

    public String getProxyType()
    {
        return proxyType;
    }

    public void setProxyHost(String hostname, int port)
    {
        this.proxyHostname = hostname;
        this.proxyPort = port;
    }

    public void setProxyType(String type)
    {
        this.proxyType = type;
    }

    /**
     * Clear the proxy settings for this instance.
     */
    public void clearProxySettings()
    {
        // After this call the host is null, the port is 1080 and the type is SOCKS5.
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Reads a response from the server.
     */
    public abstract void readResponse() throws FtpException;

    /**
     * Sets the send buffer size in bytes.
     *
     * @param sendBufferSize the buffer size in bytes
     */
    public abstract void setSendBufferSize(int sendBufferSize);

    /**
     * Sets the receive buffer size in bytes.
     *
     * @param receiveBufferSize the buffer size in bytes
     */
    public abstract void setReceiveBufferSize(int receiveBufferSize);
}
