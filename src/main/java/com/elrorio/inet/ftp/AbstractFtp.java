package com.elrorio.inet.ftp;

import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.Wildcard;
import com.elrorio.util.regex.JDKRegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The client API that <code>Ftp</code> and <code>inet.ftps.Ftps</code> share: it drives an
 * <code>FtpImplementation</code> engine and adds what the engine lacks, the local directory,
 * multi-file and directory tree transfers, resume, checksums and the choice of the listing parser.
 * The engine fires the events, with this client as their source.
 */
public abstract class AbstractFtp
{
    private static final RegexFactory REGEX_FACTORY = new JDKRegexFactory();

    /**
     * The engine every command goes through.
     */
    protected final FtpImplementation engine;

    private File localDir = new File(System.getProperty("user.dir")); //$NON-NLS-1$
    /**
     * Read by the engine for LIST; chosen again from SYST at each login.
     */
    private volatile FtpFileParser ftpFileParser = new UnixParser();
    /**
     * Sessions of the threads of a running directory download or upload.
     */
    private final Vector downloadSessions = new Vector();
    private final Vector uploadSessions = new Vector();

    /**
     * @param engine engine that becomes this client's; its port is set to 21
     */
    protected AbstractFtp(FtpImplementation engine)
    {
        this.engine = engine;
        engine.setFtp(this);
        engine.setPort(FtpImplementation.DEFAULT_FTP_PORT);
    }

    /**
     * @return a new, unconnected client with the same server and settings, for a transfer thread
     */
    protected abstract AbstractFtp createSession() throws FtpException;

    /**
     * Copies the server, the settings and the listeners of this client to a session.
     */
    protected void copySettingsTo(AbstractFtp session)
    {
        FtpImplementation target = session.engine;
        target.setHost(engine.getHost());
        target.setUser(engine.getUser());
        target.setPassword(engine.getPassword());
        target.setPort(engine.getPort());
        target.setTimeout(engine.getTimeout());
        target.setPassive(engine.isPassive());
        target.setUseEPSV(engine.getUseEPSV());
        target.setCompression(engine.getCompression());
        target.setWireEncoding(engine.getWireEncoding());
        target.setBlockTransferSize(engine.getBlockTransferSize());
        target.setDebug(engine.getDebug());
        target.setDebugStream(engine.getDebugStream());
        target.setProxyAuthentication(engine.getProxyUsername(), engine.getProxyPassword());
        target.setProxyHost(engine.getProxyHostname(), engine.getProxyPort());
        target.setProxyType(engine.getProxyType());
        target.setListeners(engine.getListeners());
        session.localDir = localDir;
        try
        {
            target.setTransferMode(engine.getTransferMode());
        } catch (FtpException ex)
        {
            // not connected: the mode is only stored
        }
    }

    /*-------------------------------------------------------------------------
    / Connection and settings
    /------------------------------------------------------------------------*/

    /**
     * Connects and logs in.
     */
    public void connect() throws FtpException
    {
        connect(true);
    }

    /**
     * Connects and reads the welcome.
     *
     * @param login if true, logs in too; otherwise call {@link #login()}
     */
    public void connect(boolean login) throws FtpException
    {
        engine.connect();
        if (login)
        {
            login();
        }
    }

    /**
     * Logs in and chooses the listing parser from the server's system type (SYST): NTParser for
     * Windows, VMSParser for VMS, MvsParser for MVS, UnixParser for the rest.
     */
    public void login() throws FtpException
    {
        engine.login();
        String system;
        try
        {
            system = engine.getSystemType().toUpperCase();
        } catch (FtpException ex)
        {
            system = ""; //$NON-NLS-1$
        }
        if (system.indexOf("WINDOWS") != -1) //$NON-NLS-1$
        {
            ftpFileParser = new NTParser();
        } else if (system.indexOf("VMS") != -1) //$NON-NLS-1$
        {
            ftpFileParser = new VMSParser();
        } else if (system.indexOf("MVS") != -1) //$NON-NLS-1$
        {
            ftpFileParser = new MvsParser();
        } else
        {
            ftpFileParser = new UnixParser();
        }
    }

    /**
     * Sends QUIT and closes the connection.
     */
    public void disconnect()
    {
        engine.disconnect();
    }

    /**
     * @return true if connected
     */
    public boolean isConnected()
    {
        return engine.isConnected();
    }

    /**
     * Sends a command and reads its replies up to the final one.
     *
     * @return the replies, code lines included
     * @throws FtpException if the final reply is negative (4xx or 5xx)
     */
    public String issueCommand(String command) throws FtpException
    {
        return engine.issueCommandCheck(command);
    }

    /**
     * Tells whether the server names a feature, such as MDTM or MLST, in its FEAT reply.
     */
    public boolean isFeatureSupported(String feature) throws FtpException
    {
        return engine.isFeatureSupported(feature);
    }

    /**
     * Changes the password on the server.
     */
    public void changePassword(String oldPassword, String newPassword) throws FtpException
    {
        engine.changePassword(oldPassword, newPassword);
    }

    /**
     * @param listener receives the events of this client
     */
    public void addFtpListener(FtpListener listener)
    {
        engine.addListener(listener);
    }

    /**
     * @return the server's host name
     */
    public String getHostname()
    {
        return engine.getHost();
    }

    /**
     * @param host the server's host name or address
     */
    public void setHostname(String host)
    {
        engine.setHost(host);
    }

    /**
     * @return the user name
     */
    public String getUsername()
    {
        return engine.getUser();
    }

    /**
     * @param user the user name
     */
    public void setUsername(String user)
    {
        engine.setUser(user);
    }

    /**
     * @return the password
     */
    public String getPassword()
    {
        return engine.getPassword();
    }

    /**
     * @param password the password
     */
    public void setPassword(String password)
    {
        engine.setPassword(password);
    }

    /**
     * @return the server's port
     */
    public int getPort()
    {
        return engine.getPort();
    }

    /**
     * @param port the server's port
     */
    public void setPort(int port)
    {
        engine.setPort(port);
    }

    /**
     * @return the socket timeout in milliseconds; 0 means none
     */
    public int getTimeout()
    {
        return engine.getTimeout();
    }

    /**
     * @param timeout the socket timeout in milliseconds; 0 means none
     */
    public void setTimeout(int timeout)
    {
        engine.setTimeout(timeout);
    }

    /**
     * @return true if data connections are passive
     */
    public boolean getPassive()
    {
        return engine.isPassive();
    }

    /**
     * @param passive true for passive data connections, false for active ones
     */
    public void setPassive(boolean passive)
    {
        engine.setPassive(passive);
    }

    /**
     * @return true if debug messages are printed
     */
    public boolean getDebug()
    {
        return engine.getDebug();
    }

    /**
     * @param debug true to print debug messages
     */
    public void setDebug(boolean debug)
    {
        engine.setDebug(debug);
    }

    /**
     * @return the stream debug messages go to
     */
    public PrintStream getDebugStream()
    {
        return engine.getDebugStream();
    }

    /**
     * @param debugStream the stream debug messages go to
     */
    public void setDebugStream(PrintStream debugStream)
    {
        engine.setDebugStream(debugStream);
    }

    /**
     * Stops the running transfer.
     */
    public void interrupt()
    {
        engine.interrupt();
    }

    /**
     * @return true if interrupted
     */
    public boolean interrupted()
    {
        return engine.interrupted();
    }

    /**
     * Clears the interrupted state.
     */
    public void reset()
    {
        engine.reset();
    }

    /**
     * @param errorOnSizeCommand true if a failed SIZE throws; otherwise getFilesize returns -1
     */
    public void setErrorOnSizeCommand(boolean errorOnSizeCommand)
    {
        engine.setErrorOnSizeCommand(errorOnSizeCommand);
    }

    /**
     * @return true if a failed SIZE throws
     */
    public boolean getErrorOnSizeCommand()
    {
        return engine.getErrorOnSizeCommand();
    }

    /**
     * @param useEPSV true to open passive data connections with EPSV instead of PASV
     */
    public void setUseEPSV(boolean useEPSV)
    {
        engine.setUseEPSV(useEPSV);
    }

    /**
     * @return true if passive data connections are opened with EPSV
     */
    public boolean getUseEPSV()
    {
        return engine.getUseEPSV();
    }

    /**
     * @param connectBeforeCommand true to connect and log in before a command when not connected
     */
    public void setConnectBeforeCommand(boolean connectBeforeCommand)
    {
        engine.setConnectBeforeCommand(connectBeforeCommand);
    }

    /**
     * @param compression true to transfer data in MODE Z
     */
    public void setCompression(boolean compression)
    {
        engine.setCompression(compression);
    }

    /**
     * @param address the address active mode announces in PORT
     */
    public void setNATAddress(String address) throws FtpException
    {
        engine.setNATAddress(address);
    }

    /**
     * @return the encoding of names and listings on the wire
     */
    public String getWireEncoding()
    {
        return engine.getWireEncoding();
    }

    /**
     * @param encoding the encoding of names and listings on the wire
     */
    public void setWireEncoding(String encoding)
    {
        engine.setWireEncoding(encoding);
    }

    /**
     * @return the transfer buffer size in bytes
     */
    public int getBlockTransferSize()
    {
        return engine.getBlockTransferSize();
    }

    /**
     * @param size the transfer buffer size in bytes
     */
    public void setBlockTransferSize(int size)
    {
        engine.setBlockTransferSize(size);
    }

    /**
     * Sets the user name and password for the proxy.
     */
    public void setProxyAuthentication(String username, String password)
    {
        engine.setProxyAuthentication(username, password);
    }

    /**
     * Sets the proxy host and port.
     */
    public void setProxyHost(String hostname, int port)
    {
        engine.setProxyHost(hostname, port);
    }

    /**
     * @param type proxy type, SOCKS5 or HTTP
     */
    public void setProxyType(String type)
    {
        engine.setProxyType(type);
    }

    /**
     * Clears the proxy settings.
     */
    public void clearProxySettings()
    {
        engine.clearProxySettings();
    }

    /*-------------------------------------------------------------------------
    / Transfer mode
    /------------------------------------------------------------------------*/

    /**
     * @return FtpBaseImplementation.ASCII or FtpBaseImplementation.BINARY
     */
    public int getMode()
    {
        return engine.getTransferMode();
    }

    /**
     * Transfers files as text (TYPE A) from now on.
     */
    public void setAscii() throws FtpException
    {
        engine.setTransferMode(FtpBaseImplementation.ASCII);
    }

    /**
     * Transfers files as bytes (TYPE I) from now on.
     */
    public void setBinary() throws FtpException
    {
        engine.setTransferMode(FtpBaseImplementation.BINARY);
    }

    /*-------------------------------------------------------------------------
    / Remote file system
    /------------------------------------------------------------------------*/

    /**
     * @return the current remote directory
     */
    public String getDir() throws FtpException
    {
        return engine.getDir();
    }

    /**
     * Changes the current remote directory.
     */
    public void setDir(String dir) throws FtpException
    {
        engine.setDir(dir);
    }

    /**
     * Changes to the parent of the current remote directory.
     */
    public void setDirUp() throws FtpException
    {
        engine.dirUp();
    }

    /**
     * Makes a remote directory.
     */
    public void makeDir(String dir) throws FtpException
    {
        engine.makeDir(dir);
    }

    /**
     * Makes every directory of a remote path that does not exist.
     */
    public void makeDirRecursive(String path) throws FtpException
    {
        String current = getDir();
        try
        {
            if (path.startsWith("/")) //$NON-NLS-1$
            {
                setDir("/"); //$NON-NLS-1$
            }
            for (StringTokenizer st = new StringTokenizer(path, "/"); st.hasMoreTokens();) //$NON-NLS-1$
            {
                String dir = st.nextToken();
                try
                {
                    setDir(dir);
                } catch (FtpException ex)
                {
                    makeDir(dir);
                    setDir(dir);
                }
            }
        } finally
        {
            setDir(current);
        }
    }

    /**
     * Deletes a remote file.
     */
    public void deleteFile(String name) throws FtpException
    {
        engine.deleteFile(name);
    }

    /**
     * Deletes an empty remote directory.
     */
    public void deleteDir(String dir) throws FtpException
    {
        engine.deleteDir(dir, false);
    }

    /**
     * Deletes a remote directory, with its contents if <i>recursive</i>.
     */
    public void deleteDir(String dir, boolean recursive) throws FtpException
    {
        engine.deleteDir(dir, recursive);
    }

    /**
     * Deletes the files of the current remote directory that match a wildcard with one "*".
     */
    public void mdelete(String filter) throws FtpException
    {
        for (Enumeration e = getFiles(filter); e.hasMoreElements();)
        {
            deleteFile(((FtpFile)e.nextElement()).getFilename());
        }
    }

    /**
     * Renames a remote file or directory.
     */
    public void renameFile(String from, String to) throws FtpException
    {
        engine.renameFile(from, to);
    }

    /**
     * @return the size of a remote file; -1 if SIZE fails and {@link #getErrorOnSizeCommand()} is false
     */
    public long getFilesize(String name) throws FtpException
    {
        try
        {
            return engine.getFileSize(name);
        } catch (FtpException ex)
        {
            if (engine.getErrorOnSizeCommand())
            {
                throw ex;
            }
            return -1;
        }
    }

    /**
     * @return the modification time of a remote file
     */
    public Date getFileTimestamp(String name) throws FtpException
    {
        return engine.getFileTimeStamp(name);
    }

    /**
     * Sets the modification time of a remote file.
     */
    public void setFileTimestamp(String name, Date date) throws FtpException
    {
        engine.setFileTimeStamp(name, date);
    }

    /*-------------------------------------------------------------------------
    / Listings
    /------------------------------------------------------------------------*/

    /**
     * @return the parser the engine reads LIST replies with
     */
    public FtpFileParser getFtpFileParser()
    {
        return ftpFileParser;
    }

    /**
     * @param parser the parser the engine reads LIST replies with, until the next login
     */
    public void setFtpFileParser(FtpFileParser parser)
    {
        ftpFileParser = parser;
    }

    /**
     * @return the current remote directory (LIST) as FtpFiles
     */
    public Enumeration getDirListing() throws FtpException
    {
        return getDirListing(""); //$NON-NLS-1$
    }

    /**
     * @param argument LIST argument, a path or options such as "-a"
     * @return the listing as FtpFiles
     */
    public Enumeration getDirListing(String argument) throws FtpException
    {
        return engine.getDirListing(argument).elements();
    }

    /**
     * @param regex regular expression the whole file name must match; empty or null for all
     * @return the FtpFiles of the current remote directory whose name matches
     */
    public Enumeration getDirListingRegex(String regex) throws FtpException
    {
        return filter(engine.getDirListing(""), regex); //$NON-NLS-1$
    }

    /**
     * @return a remote directory (MLSD) as FtpFiles, without "." and ".."
     */
    public Enumeration getMachineDirListing(String path) throws FtpException
    {
        return engine.getMachineDirListing(path).elements();
    }

    /**
     * @param regex regular expression the whole file name must match; empty or null for all
     * @return the FtpFiles of a remote directory (MLSD) whose name matches
     */
    public Enumeration getMachineDirListing(String path, String regex) throws FtpException
    {
        return filter(engine.getMachineDirListing(path), regex);
    }

    /**
     * @return the current remote directory's LIST lines
     */
    public String getDirListingAsString() throws FtpException
    {
        return getDirListingAsString(null);
    }

    /**
     * @param argument LIST argument, a path or a pattern; null for the current directory
     * @return the LIST lines
     */
    public String getDirListingAsString(String argument) throws FtpException
    {
        return engine.getDirListingAsString(argument);
    }

    /**
     * @return the names (NLST) in the current remote directory
     */
    public Enumeration getNameListing() throws FtpException
    {
        return getNameListing(null);
    }

    /**
     * @param argument NLST argument, a path or a pattern; null for the current directory
     * @return the names
     */
    public Enumeration getNameListing(String argument) throws FtpException
    {
        return engine.getNameListing(argument).elements();
    }

    /**
     * @return the paths of the files in a remote directory tree
     */
    public Vector getRemoteFileList(String dir) throws FtpException
    {
        Vector files = new Vector();
        Vector paths = new Vector();
        walkRemote(dir, null, files);
        for (int i = 0; i < files.size(); i++)
        {
            paths.addElement(((Object[])files.elementAt(i))[0]);
        }
        return paths;
    }

    /**
     * @return the number of files in a remote directory tree; -1 if it cannot be read
     */
    public int getRecursiveDirectoryFileCount(String dir)
    {
        try
        {
            return getRemoteFileList(dir).size();
        } catch (FtpException ex)
        {
            return -1;
        }
    }

    /**
     * @return the size in bytes of the files in a remote directory tree; -1 if it cannot be read
     */
    public long getRecursiveDirectorySize(String dir)
    {
        Vector files = new Vector();
        try
        {
            walkRemote(dir, null, files);
        } catch (FtpException ex)
        {
            return -1;
        }
        long size = 0;
        for (int i = 0; i < files.size(); i++)
        {
            size += ((FtpFile)((Object[])files.elementAt(i))[1]).getFilesize();
        }
        return size;
    }

    /*-------------------------------------------------------------------------
    / Local directory
    /------------------------------------------------------------------------*/

    /**
     * @return the directory files are downloaded to and uploaded from
     */
    public File getLocalDir()
    {
        return localDir;
    }

    /**
     * @param dir the directory files are downloaded to and uploaded from
     */
    public void setLocalDir(File dir)
    {
        localDir = dir;
    }

    /**
     * @return the Files of the local directory
     */
    public Enumeration getLocalDirListing()
    {
        Vector files = new Vector();
        File[] list = localDir.listFiles();
        for (int i = 0; (list != null) && (i < list.length); i++)
        {
            files.addElement(list[i]);
        }
        return files.elements();
    }

    /**
     * Makes a directory, with its missing parents, in the local directory.
     *
     * @return the directory
     */
    public File makeLocalDir(String name)
    {
        File dir = getLocalFile(name);
        dir.mkdirs();
        return dir;
    }

    /*-------------------------------------------------------------------------
    / Download
    /------------------------------------------------------------------------*/

    /**
     * Downloads a remote file into a stream, which is left open.
     */
    public void download(OutputStream out, String name) throws FtpException
    {
        engine.download(out, name, 0, 0);
    }

    /**
     * Downloads a remote file into the local directory, under its name without the path.
     *
     * @return the local file
     */
    public File download(String name) throws FtpException
    {
        return download(getName(name), name);
    }

    /**
     * Downloads a remote file into a local file, a name relative to the local directory.
     *
     * @return the local file
     */
    public File download(String localName, String name) throws FtpException
    {
        File file = getLocalFile(localName);
        download(file, name, 0);
        return file;
    }

    /**
     * Downloads the rest of a remote file from an offset, appending it to the local file of the
     * same name.
     */
    public void resumeDownload(String name, long offset) throws FtpException
    {
        resumeDownload(getName(name), name, offset);
    }

    /**
     * Downloads the rest of a remote file from an offset, appending it to a local file.
     */
    public void resumeDownload(String localName, String name, long offset) throws FtpException
    {
        download(getLocalFile(localName), name, offset);
    }

    /**
     * @return the data of a remote file from a position; closing it ends the transfer
     */
    public InputStream getInputStream(String name, long position) throws FtpException
    {
        return engine.getInputStream(name, position);
    }

    /**
     * Downloads each remote file named in the enumeration (Strings) into the local directory.
     */
    public void mdownload(Enumeration names) throws FtpException
    {
        while (names.hasMoreElements())
        {
            download((String)names.nextElement());
        }
    }

    /**
     * Downloads the files of the current remote directory that match a wildcard with one "*".
     */
    public void mdownload(String filter) throws FtpException
    {
        for (Enumeration e = getFiles(filter); e.hasMoreElements();)
        {
            download(((FtpFile)e.nextElement()).getFilename());
        }
    }

    /**
     * Downloads a remote directory tree into the local directory.
     */
    public void downloadDir(String dir) throws FtpException
    {
        downloadDir(dir, 0, false, 1);
    }

    /**
     * Downloads a remote directory tree, trying each file up to retryLimit more times and, if
     * asked, comparing its checksums.
     */
    public void downloadDir(String dir, int retryLimit, boolean performChecksum) throws FtpException
    {
        downloadDir(dir, retryLimit, performChecksum, 1);
    }

    /**
     * Downloads a remote directory tree with threadCount threads, each over its own connection.
     */
    public void downloadDir(String dir, int retryLimit, boolean performChecksum, int threadCount) throws FtpException
    {
        Vector files = new Vector();
        walkRemote(dir, getLocalFile(getName(dir)), files);
        transfer(files, true, retryLimit, 0, performChecksum, threadCount, downloadSessions);
    }

    /**
     * Stops the threads of a running directory download.
     */
    public void abortDownloadThreads()
    {
        abort(downloadSessions);
    }

    /*-------------------------------------------------------------------------
    / Upload
    /------------------------------------------------------------------------*/

    /**
     * Uploads data into a remote file.
     */
    public void upload(byte[] data, String name) throws FtpException
    {
        upload(data, name, false);
    }

    /**
     * Uploads data into a remote file, appending if <i>append</i>.
     */
    public void upload(byte[] data, String name, boolean append) throws FtpException
    {
        engine.upload(new ByteArrayInputStream(data), name, append, 0, 0, false);
    }

    /**
     * Uploads a file under its name.
     */
    public void upload(File file) throws FtpException
    {
        upload(file, file.getName(), false);
    }

    /**
     * Uploads a file under its name, appending if <i>append</i>.
     */
    public void upload(File file, boolean append) throws FtpException
    {
        upload(file, file.getName(), append);
    }

    /**
     * Uploads the files of a local directory whose name ends with the extension.
     */
    public void upload(String extension, File dir) throws FtpException
    {
        File[] files = dir.listFiles();
        for (int i = 0; (files != null) && (i < files.length); i++)
        {
            if (files[i].isFile() && files[i].getName().endsWith(extension))
            {
                upload(files[i]);
            }
        }
    }

    /**
     * Uploads a file under a remote name.
     */
    public void upload(File file, String name) throws FtpException
    {
        upload(file, name, false);
    }

    /**
     * Uploads a file under a remote name, appending if <i>append</i>.
     */
    public void upload(File file, String name, boolean append) throws FtpException
    {
        upload(file, name, append, 0);
    }

    /**
     * Uploads a file of the local directory.
     */
    public void upload(String localName) throws FtpException
    {
        upload(getLocalFile(localName));
    }

    /**
     * Uploads a file of the local directory, appending if <i>append</i>.
     */
    public void upload(String localName, boolean append) throws FtpException
    {
        upload(getLocalFile(localName), append);
    }

    /**
     * Uploads a file of the local directory under a remote name.
     */
    public void upload(String localName, String name) throws FtpException
    {
        upload(getLocalFile(localName), name, false);
    }

    /**
     * Uploads a file of the local directory under a remote name, appending if <i>append</i>.
     */
    public void upload(String localName, String name, boolean append) throws FtpException
    {
        upload(getLocalFile(localName), name, append);
    }

    /**
     * Uploads a file of the local directory (STOU) under a name the server makes unique.
     *
     * @return the server's name for it, or null if the server did not tell
     */
    public String uploadUnique(String localName) throws FtpException
    {
        return uploadUnique(getLocalFile(localName));
    }

    /**
     * Uploads a file (STOU) under a name the server makes unique.
     *
     * @return the server's name for it, or null if the server did not tell
     */
    public String uploadUnique(File file) throws FtpException
    {
        InputStream in = open(file);
        try
        {
            return uploadUnique(in, file.getName());
        } finally
        {
            IOTools.close(in);
        }
    }

    /**
     * Uploads a stream (STOU) under a name the server makes unique.
     *
     * @return the server's name for it, or null if the server did not tell
     */
    public String uploadUnique(InputStream in, String name) throws FtpException
    {
        return engine.uploadUnique(in, name);
    }

    /**
     * Uploads a file from an offset on (REST), its name as the remote name.
     */
    public void resumeUpload(File file, long offset) throws FtpException
    {
        resumeUpload(file, file.getName(), offset);
    }

    /**
     * Uploads a file of the local directory from an offset on (REST).
     */
    public void resumeUpload(String localName, long offset) throws FtpException
    {
        resumeUpload(getLocalFile(localName), offset);
    }

    /**
     * Uploads a file from an offset on (REST) into a remote file.
     */
    public void resumeUpload(File file, String name, long offset) throws FtpException
    {
        upload(file, name, false, offset);
    }

    /**
     * @return a stream writing a remote file from an offset (REST), appending (APPE) if
     *         <i>append</i>; closing it ends the transfer
     */
    public OutputStream getOutputStream(String name, long offset, boolean append) throws FtpException
    {
        return engine.getOutputStream(name, append, offset);
    }

    /**
     * Uploads each local file named in the enumeration (Strings, relative to the local directory).
     */
    public void mupload(Enumeration names) throws FtpException
    {
        while (names.hasMoreElements())
        {
            upload((String)names.nextElement());
        }
    }

    /**
     * Uploads the files of the local directory that match a wildcard.
     */
    public void mupload(String filter) throws FtpException
    {
        Wildcard wildcard = new Wildcard(filter);
        File[] files = localDir.listFiles();
        for (int i = 0; (files != null) && (i < files.length); i++)
        {
            if (files[i].isFile() && wildcard.matches(files[i].getName()))
            {
                upload(files[i]);
            }
        }
    }

    /**
     * Uploads a local directory tree into the current remote directory.
     */
    public void uploadDir(File dir) throws FtpException
    {
        uploadDir(dir, 0, 0, false, null, 1);
    }

    /**
     * Uploads a local directory tree, of its files only those whose name ends with the extension.
     */
    public void uploadDir(File dir, String extension) throws FtpException
    {
        uploadDir(dir, 0, 0, false, extension, 1);
    }

    /**
     * Uploads a local directory tree, trying each file up to retryLimit more times and, if asked,
     * comparing its checksums.
     */
    public void uploadDir(File dir, int retryLimit, boolean performChecksum, String extension) throws FtpException
    {
        uploadDir(dir, retryLimit, 0, performChecksum, extension, 1);
    }

    /**
     * As {@link #uploadDir(File, int, boolean, String)}, waiting retryInterval milliseconds before
     * each new try.
     */
    public void uploadDir(File dir, int retryLimit, int retryInterval, boolean performChecksum, String extension)
        throws FtpException
    {
        uploadDir(dir, retryLimit, retryInterval, performChecksum, extension, 1);
    }

    /**
     * Uploads a local directory tree with threadCount threads, each over its own connection.
     */
    public void uploadDir(File dir, int retryLimit, boolean performChecksum, String extension, int threadCount)
        throws FtpException
    {
        uploadDir(dir, retryLimit, 0, performChecksum, extension, threadCount);
    }

    /**
     * Stops the threads of a running directory upload.
     */
    public void abortUploadThreads()
    {
        abort(uploadSessions);
    }

    /*-------------------------------------------------------------------------
    / Checksums
    /------------------------------------------------------------------------*/

    /**
     * Asks the server for the MD5 checksum of a remote file, with XMD5 or MD5 as FEAT offers.
     *
     * @return the checksum in hexadecimal
     */
    public String getRemoteFileChecksum(String name) throws FtpException
    {
        String command = (isFeatureSupported("XMD5") ? "XMD5 " : (isFeatureSupported("MD5") ? "MD5 " : null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (command == null)
        {
            throw new FtpException("The server offers no MD5 checksum command"); //$NON-NLS-1$
        }
        // "251 name checksum" (MD5) or "250 checksum" (XMD5): the checksum is the last word
        String reply = engine.issueCommandCheck(command + name).trim();
        return reply.substring(reply.lastIndexOf(' ') + 1);
    }

    /**
     * @return the MD5 checksum of a local file in hexadecimal
     */
    public String getLocalChecksum(File file) throws FtpException
    {
        InputStream in = open(file);
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
            byte[] buf = new byte[engine.getBlockTransferSize()];
            for (int n; (n = in.read(buf)) != -1;)
            {
                digest.update(buf, 0, n);
            }
            return HexFormat.formatData(digest.digest(), ""); //$NON-NLS-1$
        } catch (Exception ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        } finally
        {
            IOTools.close(in);
        }
    }

    /**
     * Compares the checksums of a local and a remote file.
     *
     * @throws FtpException if they differ
     */
    public void checksum(File file, String name) throws FtpException
    {
        if (!getLocalChecksum(file).equalsIgnoreCase(getRemoteFileChecksum(name)))
        {
            throw new FtpException("Checksum of " + name + " differs from " + file); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /*-------------------------------------------------------------------------
    / Helpers
    /------------------------------------------------------------------------*/

    /**
     * @return the file, or a name relative to the local directory
     */
    private File getLocalFile(String name)
    {
        File file = new File(name);
        return (file.isAbsolute() ? file : new File(localDir, name));
    }

    /**
     * @return the last part of a remote path
     */
    private static String getName(String path)
    {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static InputStream open(File file) throws FtpException
    {
        try
        {
            return new FileInputStream(file);
        } catch (IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Downloads into a local file, from an offset on (REST) appended to it.
     */
    private void download(File file, String name, long offset) throws FtpException
    {
        OutputStream out;
        try
        {
            out = new FileOutputStream(file, offset > 0);
        } catch (IOException ex)
        {
            throw new FtpException(ex.getMessage(), ex);
        }
        try
        {
            engine.download(out, name, offset, 0);
        } finally
        {
            IOTools.close(out);
        }
    }

    /**
     * Uploads a file from an offset on; above 0 the server writes from there too (REST).
     */
    private void upload(File file, String name, boolean append, long offset) throws FtpException
    {
        InputStream in = open(file);
        try
        {
            engine.upload(in, name, append, offset, 0, false);
        } finally
        {
            IOTools.close(in);
        }
    }

    /**
     * @return the plain files of the current remote directory that match a wildcard with one "*"
     */
    private Enumeration getFiles(String filter) throws FtpException
    {
        Vector files = new FtpFileFilter(filter).applyTo(engine.getDirListing("")); //$NON-NLS-1$
        for (int i = files.size() - 1; i >= 0; i--)
        {
            if (((FtpFile)files.elementAt(i)).isDirectory())
            {
                files.removeElementAt(i);
            }
        }
        return files.elements();
    }

    private Enumeration filter(Vector files, String regex) throws FtpException
    {
        Regex pattern;
        try
        {
            pattern = (StringTools.isValidString(regex) ? REGEX_FACTORY.create(regex) : new PositiveRegex());
        } catch (Exception ex)
        {
            throw new FtpException(ex);
        }
        Vector result = new Vector();
        for (int i = 0; i < files.size(); i++)
        {
            if (pattern.matches(((FtpFile)files.elementAt(i)).getFilename()))
            {
                result.addElement(files.elementAt(i));
            }
        }
        return result.elements();
    }

    /**
     * Collects the files of a remote tree as {path, FtpFile, local file} and, when local is not
     * null, makes the local directories. "." and ".." are skipped.
     */
    private void walkRemote(String dir, File local, Vector files) throws FtpException
    {
        String current = getDir();
        String path;
        try
        {
            setDir(dir);
            path = getDir();
        } finally
        {
            setDir(current);
        }
        walkRemote(path, local, files, current);
    }

    private void walkRemote(String path, File local, Vector files, String current) throws FtpException
    {
        if (local != null)
        {
            local.mkdirs();
        }
        Vector listing;
        try
        {
            setDir(path);
            listing = engine.getDirListing(""); //$NON-NLS-1$
        } finally
        {
            setDir(current);
        }
        for (int i = 0; i < listing.size(); i++)
        {
            FtpFile file = (FtpFile)listing.elementAt(i);
            String name = file.getFilename();
            String child = (path.endsWith("/") ? path : path + "/") + name; //$NON-NLS-1$ //$NON-NLS-2$
            File localChild = (local != null ? new File(local, name) : null);
            if (!file.isDirectory())
            {
                files.addElement(new Object[]{child, file, localChild});
            } else if (!name.equals(".") && !name.equals("..")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                walkRemote(child, localChild, files, current);
            }
        }
    }

    /**
     * Collects the files of a local tree whose name ends with the extension (all for null) as
     * {path, null, local file}, making the remote directories.
     */
    private void walkLocal(File dir, String path, String extension, Vector files) throws FtpException
    {
        try
        {
            makeDir(path);
        } catch (FtpException ex)
        {
            // it may exist already; a real failure shows when its files are stored
        }
        File[] list = dir.listFiles();
        for (int i = 0; (list != null) && (i < list.length); i++)
        {
            String child = path + "/" + list[i].getName(); //$NON-NLS-1$
            if (list[i].isDirectory())
            {
                walkLocal(list[i], child, extension, files);
            } else if ((extension == null) || list[i].getName().endsWith(extension))
            {
                files.addElement(new Object[]{child, null, list[i]});
            }
        }
    }

    private void uploadDir(File dir, int retryLimit, int retryInterval, boolean performChecksum, String extension,
                           int threadCount) throws FtpException
    {
        if (!dir.isDirectory())
        {
            throw new FtpException("Local directory does not exist: " + dir); //$NON-NLS-1$
        }
        String current = getDir();
        Vector files = new Vector();
        walkLocal(dir, (current.endsWith("/") ? current : current + "/") + dir.getName(), extension, files); //$NON-NLS-1$ //$NON-NLS-2$
        transfer(files, false, retryLimit, retryInterval, performChecksum, threadCount, uploadSessions);
    }

    /**
     * Transfers the collected files, here or with threadCount threads, each over its own
     * connection. The first failure is thrown once all threads have ended.
     */
    private void transfer(final Vector files, final boolean download, final int retryLimit, final int retryInterval,
                          final boolean performChecksum, int threadCount, final Vector sessions) throws FtpException
    {
        if (threadCount <= 1)
        {
            for (int i = 0; i < files.size(); i++)
            {
                transfer((Object[])files.elementAt(i), download, retryLimit, retryInterval, performChecksum);
            }
            return;
        }
        final Vector queue = (Vector)files.clone();
        final FtpException[] error = new FtpException[1];
        Thread[] threads = new Thread[Math.min(threadCount, files.size())];
        for (int i = 0; i < threads.length; i++)
        {
            final AbstractFtp session = createSession();
            sessions.addElement(session);
            threads[i] = new Thread()
            {
                public void run()
                {
                    try
                    {
                        session.connect();
                        while (!session.interrupted())
                        {
                            Object[] job;
                            synchronized (queue)
                            {
                                if (queue.isEmpty())
                                {
                                    break;
                                }
                                job = (Object[])queue.remove(0);
                            }
                            session.transfer(job, download, retryLimit, retryInterval, performChecksum);
                        }
                    } catch (FtpException ex)
                    {
                        synchronized (error)
                        {
                            if (error[0] == null)
                            {
                                error[0] = ex;
                            }
                        }
                    } finally
                    {
                        session.disconnect();
                        sessions.removeElement(session);
                    }
                }
            };
            threads[i].start();
        }
        for (int i = 0; i < threads.length; i++)
        {
            try
            {
                threads[i].join();
            } catch (InterruptedException ex)
            {
                abort(sessions);
                i--;
            }
        }
        if (error[0] != null)
        {
            throw error[0];
        }
    }

    /**
     * Transfers one collected file, trying again up to retryLimit times.
     */
    private void transfer(Object[] job, boolean download, int retryLimit, int retryInterval, boolean performChecksum)
        throws FtpException
    {
        String path = (String)job[0];
        File file = (File)job[2];
        for (int tries = 0; ; tries++)
        {
            try
            {
                if (download)
                {
                    download(file, path, 0);
                } else
                {
                    upload(file, path, false, 0);
                }
                if (performChecksum)
                {
                    checksum(file, path);
                }
                return;
            } catch (FtpException ex)
            {
                if ((tries >= retryLimit) || interrupted())
                {
                    throw ex;
                }
            }
            try
            {
                Thread.sleep(retryInterval);
            } catch (InterruptedException ex)
            {
                interrupt();
            }
        }
    }

    private static void abort(Vector sessions)
    {
        Object[] list = sessions.toArray();
        for (int i = 0; i < list.length; i++)
        {
            ((AbstractFtp)list[i]).interrupt();
        }
    }
}
