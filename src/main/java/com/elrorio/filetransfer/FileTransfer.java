package com.elrorio.filetransfer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One file transfer API over several protocols (FTP, FTPS, SFTP). Failures are
 * reported as FileTransferException with the protocol's exception as cause, and
 * the protocol's events reach the registered FileTransferListeners.
 */
public interface FileTransfer {

    /*-------------------------------------------------------------------------
    / Connection and settings
    /------------------------------------------------------------------------*/

    /**
     * Connects to the host and logs in.
     */
    public void connect() throws FileTransferException;

    /**
     * Disconnects from the host.
     */
    public void disconnect() throws FileTransferException;

    /**
     * @return true if connected to the host
     */
    public boolean isConnected();

    /**
     * @return the host name
     */
    public String getHostname();

    /**
     * @param host the host name used by the next connect
     */
    public void setHostname(String host);

    /**
     * @return the port
     */
    public int getPort();

    /**
     * @param port the port used by the next connect
     */
    public void setPort(int port);

    /**
     * @return the user name
     */
    public String getUsername();

    /**
     * @param username the user name used by the next connect
     */
    public void setUsername(String username);

    /**
     * @return the password
     */
    public String getPassword();

    /**
     * @param password the password used by the next connect
     */
    public void setPassword(String password);

    /**
     * @return the timeout for blocking operations, in milliseconds
     */
    public long getTimeout();

    /**
     * @param timeout the timeout for blocking operations, in milliseconds
     */
    public void setTimeout(long timeout);

    /**
     * @return true if data connections are passive
     */
    public boolean getPassive();

    /**
     * @param passive true for passive data connections
     */
    public void setPassive(boolean passive);

    /**
     * Sets the user name and password for the proxy.
     */
    public void setProxyAuthentication(String proxyUsername, String proxyPassword);

    /**
     * Sets the proxy host and port.
     */
    public void setProxyHost(String proxyHostname, int proxyPort);

    /**
     * @param proxyType the type of proxy server
     */
    public void setProxyType(String proxyType);

    /**
     * Clears all proxy settings.
     */
    public void clearProxySettings();

    /**
     * @return the encoding used on the wire
     */
    public String getWireEncoding();

    /**
     * @param encoding the encoding used on the wire
     */
    public void setWireEncoding(String encoding);

    /**
     * @return the block size for reads and writes, in bytes
     */
    public int getBlockTransferSize();

    /**
     * @param blocksize the block size for reads and writes, in bytes
     */
    public void setBlockTransferSize(int blocksize);

    /**
     * @return true if debug tracing is on
     */
    public boolean getDebug();

    /**
     * @param debug true to turn debug tracing on
     */
    public void setDebug(boolean debug);

    /**
     * @return the stream debug messages go to
     */
    public PrintStream getDebugStream();

    /**
     * @param ps the stream debug messages go to
     */
    public void setDebugStream(PrintStream ps);

    /**
     * Interrupts the current operation.
     */
    public void interrupt();

    /**
     * @return true if interrupted
     */
    public boolean interrupted();

    /**
     * Clears the interrupted state.
     */
    public void reset();

    /**
     * @return the protocol object behind this interface
     */
    public Object getImplementation();

    /**
     * Adds a listener for this object's events.
     */
    public void addFileTransferListener(FileTransferListener listener);

    /**
     * Removes a listener for this object's events.
     */
    public void removeFileTransferListener(FileTransferListener listener);

    /*-------------------------------------------------------------------------
    / Transfer mode
    /------------------------------------------------------------------------*/

    /**
     * @return the transfer mode
     */
    public int getMode();

    /**
     * Sets the transfer mode to ASCII.
     */
    public void setAscii() throws FileTransferException;

    /**
     * Sets the transfer mode to binary.
     */
    public void setBinary() throws FileTransferException;

    /**
     * @param auto true to choose the transfer mode by file type
     */
    public void setAuto(boolean auto) throws FileTransferException;

    /*-------------------------------------------------------------------------
    / Remote file system
    /------------------------------------------------------------------------*/

    /**
     * @return the current remote directory
     */
    public String getDir() throws FileTransferException;

    /**
     * Changes the current remote directory.
     */
    public void setDir(String name) throws FileTransferException;

    /**
     * Changes to the parent of the current remote directory.
     */
    public void setDirUp() throws FileTransferException;

    /**
     * Makes a remote directory.
     */
    public void makeDir(String name) throws FileTransferException;

    /**
     * Makes every directory of a remote path that does not exist.
     */
    public void makeDirRecursive(String name) throws FileTransferException;

    /**
     * Deletes a remote file.
     */
    public void deleteFile(String remoteFile) throws FileTransferException;

    /**
     * Deletes an empty remote directory.
     */
    public void deleteDir(String name) throws FileTransferException;

    /**
     * Deletes a remote directory, with its contents if <i>recursive</i>.
     */
    public void deleteDir(String name, boolean recursive) throws FileTransferException;

    /**
     * Deletes the remote files matching a wildcard.
     */
    public void mdelete(String filter) throws FileTransferException;

    /**
     * Renames a remote file or directory.
     */
    public void renameFile(String remoteFile, String newFile) throws FileTransferException;

    /**
     * @return the size of a remote file in bytes
     */
    public long getFilesize(String remoteFile) throws FileTransferException;

    /**
     * @return the modification time of a remote file
     */
    public Date getFileTimestamp(String remoteFile) throws FileTransferException;

    /**
     * Sets the modification time of a remote file.
     */
    public void setFileTimestamp(String remoteFile, Date dateFile) throws FileTransferException;

    /*-------------------------------------------------------------------------
    / Listings
    /------------------------------------------------------------------------*/

    /**
     * @return the current remote directory as FileTransferRemoteFiles
     */
    public Enumeration getDirListing() throws FileTransferException;

    /**
     * @return the current remote directory's entries matching a regular expression,
     *         as FileTransferRemoteFiles
     */
    public Enumeration getDirListing(String filter) throws FileTransferException;

    /**
     * @return the current remote directory's listing as text
     */
    public String getDirListingAsString() throws FileTransferException;

    /**
     * @return a remote listing as text
     */
    public String getDirListingAsString(String filter) throws FileTransferException;

    /**
     * @return the names in the current remote directory
     */
    public Enumeration getNameListing() throws FileTransferException;

    /**
     * @return the names in a remote listing
     */
    public Enumeration getNameListing(String filter) throws FileTransferException;

    /**
     * @return the files of a remote directory tree
     */
    public Vector getRemoteFileList(String directory) throws FileTransferException;

    /**
     * @return the number of files in a remote directory tree
     */
    public int getRecursiveDirectoryFileCount(String directory);

    /**
     * @return the size in bytes of the files in a remote directory tree
     */
    public long getRecursiveDirectorySize(String directory);

    /*-------------------------------------------------------------------------
    / Local directory
    /------------------------------------------------------------------------*/

    /**
     * @return the local directory files are downloaded to and uploaded from
     */
    public File getLocalDir();

    /**
     * @param dir the local directory files are downloaded to and uploaded from
     */
    public void setLocalDir(File dir);

    /**
     * @return the files of the local directory
     */
    public Enumeration getLocalDirListing();

    /**
     * Makes a local directory in the local directory.
     *
     * @return the directory
     */
    public File makeLocalDir(String name);

    /*-------------------------------------------------------------------------
    / Download
    /------------------------------------------------------------------------*/

    /**
     * Downloads a remote file into a stream.
     */
    public void download(OutputStream out, String remoteFile) throws FileTransferException;

    /**
     * Downloads a remote file into the local directory.
     *
     * @return the local file
     */
    public File download(String remoteFile) throws FileTransferException;

    /**
     * Downloads a remote file into the named local file.
     *
     * @return the local file
     */
    public File download(String localFile, String remoteFile) throws FileTransferException;

    /**
     * Downloads a remote directory tree into the local directory.
     */
    public void downloadDir(String remoteDir) throws FileTransferException;

    /**
     * Downloads a remote directory tree, retrying failed files and checking them.
     */
    public void downloadDir(String remoteDir, int retryLimit, boolean performChecksum) throws FileTransferException;

    /**
     * Downloads a remote directory tree with several threads.
     */
    public void downloadDir(String remoteDir, int retryLimit, boolean performChecksum, int threadCount) throws FileTransferException;

    /**
     * Downloads the named remote files.
     */
    public void mdownload(Enumeration fileNames) throws FileTransferException;

    /**
     * Downloads the remote files matching a wildcard.
     */
    public void mdownload(String filter) throws FileTransferException;

    /**
     * Resumes the download of a remote file into the local directory.
     */
    public void resumeDownload(String remoteFile, long offset) throws FileTransferException;

    /**
     * Resumes the download of a remote file into the named local file.
     */
    public void resumeDownload(String localFile, String remoteFile, long offset) throws FileTransferException;

    /**
     * @return a stream reading a remote file from a position
     */
    public InputStream getInputStream(String remoteFile, long pos) throws FileTransferException;

    /**
     * Stops the threads of a directory download.
     */
    public void abortDownloadThreads();

    /*-------------------------------------------------------------------------
    / Upload
    /------------------------------------------------------------------------*/

    /**
     * Uploads data into a remote file.
     */
    public void upload(byte[] data, String name) throws FileTransferException;

    /**
     * Uploads data into a remote file, appending if <i>append</i>.
     */
    public void upload(byte[] data, String name, boolean append) throws FileTransferException;

    /**
     * Uploads a file.
     */
    public void upload(File file) throws FileTransferException;

    /**
     * Uploads a file, appending if <i>append</i>.
     */
    public void upload(File file, boolean append) throws FileTransferException;

    /**
     * Uploads the files of a local directory with an extension.
     */
    public void upload(String extension, File file) throws FileTransferException;

    /**
     * Uploads a file under a remote name.
     */
    public void upload(File file, String remoteName) throws FileTransferException;

    /**
     * Uploads a file under a remote name, appending if <i>append</i>.
     */
    public void upload(File file, String remoteName, boolean append) throws FileTransferException;

    /**
     * Uploads a file of the local directory.
     */
    public void upload(String name) throws FileTransferException;

    /**
     * Uploads a file of the local directory, appending if <i>append</i>.
     */
    public void upload(String name, boolean append) throws FileTransferException;

    /**
     * Uploads a file of the local directory under a remote name.
     */
    public void upload(String name, String remoteName) throws FileTransferException;

    /**
     * Uploads a file of the local directory under a remote name, appending if <i>append</i>.
     */
    public void upload(String name, String remoteName, boolean append) throws FileTransferException;

    /**
     * Uploads a file of the local directory under a name the server makes unique.
     *
     * @return the remote name
     */
    public String uploadUnique(String fileName) throws FileTransferException;

    /**
     * Uploads a file under a name the server makes unique.
     *
     * @return the remote name
     */
    public String uploadUnique(File file) throws FileTransferException;

    /**
     * Uploads a stream under a name the server makes unique.
     *
     * @return the remote name
     */
    public String uploadUnique(InputStream in, String fileName) throws FileTransferException;

    /**
     * Uploads a local directory tree into the current remote directory.
     */
    public void uploadDir(File localDir) throws FileTransferException;

    /**
     * Uploads the files of a local directory tree with an extension.
     */
    public void uploadDir(File localDir, String extension) throws FileTransferException;

    /**
     * Uploads a local directory tree, retrying failed files and checking them.
     */
    public void uploadDir(File localDir, int retryLimit, boolean performChecksum, String extension) throws FileTransferException;

    /**
     * Uploads a local directory tree with several threads.
     */
    public void uploadDir(File localDir, int retryLimit, boolean performChecksum, String extension, int threadCount) throws FileTransferException;

    /**
     * Uploads the named local files.
     */
    public void mupload(Enumeration fileNames) throws FileTransferException;

    /**
     * Uploads the local files matching a wildcard.
     */
    public void mupload(String filter) throws FileTransferException;

    /**
     * Resumes the upload of a file.
     */
    public void resumeUpload(File file, long offset) throws FileTransferException;

    /**
     * Resumes the upload of a file of the local directory.
     */
    public void resumeUpload(String file, long offset) throws FileTransferException;

    /**
     * @return a stream writing a remote file from an offset, appending if <i>append</i>
     */
    public OutputStream getOutputStream(String fileName, long off, boolean append) throws FileTransferException;

    /**
     * Stops the threads of a directory upload.
     */
    public void abortUploadThreads();
}
