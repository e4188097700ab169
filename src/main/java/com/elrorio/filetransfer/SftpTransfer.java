package com.elrorio.filetransfer;

import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.events.SftpChangeDirEvent;
import com.elrorio.inet.sftp.events.SftpConnectedEvent;
import com.elrorio.inet.sftp.events.SftpCreateDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteFileEvent;
import com.elrorio.inet.sftp.events.SftpDisconnectedEvent;
import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpListingEvent;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpRenameFileEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;
import com.elrorio.inet.sftp.v3.SftpFile3;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * The SftpTransfer class implements the FileTransfer interface
 * on top of the ELRORIO SFTP API.
 * <p>
 * SFTP API Events are wrapped as FileTransferEvents and forwarded to
 * the registered FileTransferListeners.
 * <p>
 * SFTP has no passive mode, no proxy, no unique names and no checksum,
 * and it transfers in the caller's thread: the members for these do
 * nothing, or throw FileTransferException where a result is expected.
 */
public class SftpTransfer implements FileTransfer {

    private Sftp impl;
    /**
     * Registered on impl by the constructor.
     */
    protected SftpListener listenerImpl = new SftpListenerImpl();
    /**
     * Holds FileTransferListener instances. It is never changed in place once assigned: add and
     * remove replace it with a modified clone.
     */
    private Vector listeners = new Vector();

    /**
     * Creates a transfer for the host, port, user, password and key of the parameters.
     *
     * @param params the SSH connection parameters
     */
    public SftpTransfer(SshParameters params) {
        impl = new Sftp(params);
        impl.addSftpListener(listenerImpl);
    }

    /**
     * Turns an SftpException into the FileTransferException that carries it.
     */
    private static FileTransferException wrap(SftpException e) {
        return new FileTransferException(e.getMessage(), e);
    }

    /**
     * Connects to the host, logs in and starts the SFTP subsystem.
     */
    @Override
    public void connect() throws FileTransferException {
        try {
            impl.connect();
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Disconnects from the host.
     */
    @Override
    public void disconnect() throws FileTransferException {
        impl.disconnect();
    }

    /**
     * Deletes the specified empty remote directory.
     *
     * @param name The name of the remote directory to delete.
     */
    @Override
    public void deleteDir(String name) throws FileTransferException {
        try {
            impl.deleteDir(name);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Deletes the specified remote directory, optionally recursively (i.e. all contents are removed).
     *
     * @param name The name of the remote directory to delete.
     */
    @Override
    public void deleteDir(String name, boolean recursive) throws FileTransferException {
        try {
            impl.deleteDir(name, recursive);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Deletes a remote file.
     *
     * @param remoteFile The file to remove
     */
    @Override
    public void deleteFile(String remoteFile) throws FileTransferException {
        try {
            impl.deleteFile(remoteFile);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Downloads a remote file into the specified output stream.
     *
     * @param out The output stream
     * @param remoteFile The remote file to download
     */
    @Override
    public void download(OutputStream out, String remoteFile) throws FileTransferException {
        try {
            impl.download(out, remoteFile);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Downloads a remote file to the current local directory.
     *
     * @param remoteFile The file to download
     * @return The local file (in the local directory)
     */
    @Override
    public File download(String remoteFile) throws FileTransferException {
        try {
            return impl.download(remoteFile);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Downloads a remote file into the named local file.
     *
     * @return The local file
     */
    @Override
    public File download(String localFile, String remoteFile) throws FileTransferException {
        try {
            return impl.download(localFile, remoteFile);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Downloads the specified remote directory tree into the local directory.
     *
     * @param remoteDir The remote directory to download
     */
    @Override
    public void downloadDir(String remoteDir) throws FileTransferException {
        try {
            impl.downloadDir(remoteDir);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Downloads the specified remote directory tree, trying a failed file up to
     * <i>retryLimit</i> more times. SFTP has no checksum command: <i>performChecksum</i>
     * is ignored; the SSH transport checks the data.
     */
    @Override
    public void downloadDir(String remoteDir, int retryLimit, boolean performChecksum) throws FileTransferException {
        try {
            impl.downloadDir(remoteDir, retryLimit);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * As {@link #downloadDir(String, int, boolean)}, in the caller's thread: SFTP requests
     * share one channel, so <i>threadCount</i> is ignored.
     */
    @Override
    public void downloadDir(String remoteDir, int retryLimit, boolean performChecksum, int threadCount) throws FileTransferException {
        try {
            impl.downloadDir(remoteDir, retryLimit);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Gets the current working directory.
     *
     * @return The current remote work directory
     */
    @Override
    public String getDir() throws FileTransferException {
        try {
            return impl.getDir();
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Gets a directory listing of the current remote directory.
     * The list is an enumeration of FileTransferRemoteFiles.
     */
    @Override
    public Enumeration getDirListing() throws FileTransferException {
        try {
            return createRemoteFileElements(impl.getDirListing(), null).elements();
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Gets a regular expression filtered directory listing of the
     * current remote directory, as FileTransferRemoteFiles.
     *
     * @param filter The regular expression the file names must match
     */
    @Override
    public Enumeration getDirListing(String filter) throws FileTransferException {
        try {
            return createRemoteFileElements(impl.getDirListing(), filter).elements();
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Gets a directory listing the current remote directory as text,
     * one entry a line.
     */
    @Override
    public String getDirListingAsString() throws FileTransferException {
        try {
            return impl.getDirListingAsString();
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Gets a listing as text, one entry a line.
     *
     * @param filter A remote directory, or a wildcard on the names of the current one
     */
    @Override
    public String getDirListingAsString(String filter) throws FileTransferException {
        try {
            return impl.getDirListingAsString(filter);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Gets the size of the specified remote file.
     *
     * @param remoteFile The remote file name
     * @return The size of the file
     */
    @Override
    public long getFilesize(String remoteFile) throws FileTransferException {
        try {
            return impl.getFilesize(remoteFile);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Obtains the last modification timestamp of the specified remote file.
     *
     * @param remoteFile the name of the remote file
     */
    @Override
    public Date getFileTimestamp(String remoteFile) throws FileTransferException {
        try {
            return impl.getFileTimestamp(remoteFile);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Sets the specified remote file's modification time to the specified date.
     *
     * @param remoteFile the remote file name to have its timestamp set
     * @param dateFile the new timestamp
     */
    @Override
    public void setFileTimestamp(String remoteFile, Date dateFile) throws FileTransferException {
        try {
            impl.setFileTimestamp(remoteFile, dateFile);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Gets the names in the current remote directory.
     */
    @Override
    public Enumeration getNameListing() throws FileTransferException {
        try {
            return impl.getNameListing();
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Gets the names in a remote directory, or the names in the current one
     * that match a wildcard.
     *
     * @param filter A remote directory, a wildcard, or null for the current directory
     */
    @Override
    public Enumeration getNameListing(String filter) throws FileTransferException {
        try {
            return impl.getNameListing(filter);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Makes the specified directory, if it does not already exist.
     *
     * @param name The directory name.
     */
    @Override
    public void makeDir(String name) throws FileTransferException {
        try {
            impl.makeDir(name);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Makes all directories specified by a remote path, if they do not already exist.
     *
     * @param name The remote path
     */
    @Override
    public void makeDirRecursive(String name) throws FileTransferException {
        try {
            impl.makeDirRecursive(name);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Deletes the remote files matching the specified wildcard.
     *
     * @param filter The filename filter
     */
    @Override
    public void mdelete(String filter) throws FileTransferException {
        try {
            impl.mdelete(filter);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Downloads a range of remote files.  The <i>fileNames</i>
     * enumeration is an enumeration of Strings.
     *
     * @param fileNames The enumeration of files to download
     */
    @Override
    public void mdownload(Enumeration fileNames) throws FileTransferException {
        try {
            impl.mdownload(fileNames);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Downloads the remote files matching the specified wildcard.
     *
     * @param filter The filename filter
     */
    @Override
    public void mdownload(String filter) throws FileTransferException {
        try {
            impl.mdownload(filter);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Uploads a range of local files.  The <i>fileNames</i>
     * enumeration is an enumeration of Strings.
     *
     * @param fileNames The enumeration of files to upload
     */
    @Override
    public void mupload(Enumeration fileNames) throws FileTransferException {
        try {
            impl.mupload(fileNames);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Uploads all local files matching the specified wildcard.
     *
     * @param filter The filename filter
     */
    @Override
    public void mupload(String filter) throws FileTransferException {
        try {
            impl.mupload(filter);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Renames a remote file or directory.
     *
     * @param remoteFile The remote file to rename
     * @param newFile The new filename or directory
     */
    @Override
    public void renameFile(String remoteFile, String newFile) throws FileTransferException {
        try {
            impl.renameFile(remoteFile, newFile);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Resumes downloading of the specified file.
     *
     * @param remoteFile The remote file to resume downloading
     * @param offset The file offset from beginning of file
     */
    @Override
    public void resumeDownload(String remoteFile, long offset) throws FileTransferException {
        try {
            impl.resumeDownload(remoteFile, offset);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Resumes downloading of the specified file.
     *
     * @param localFile The local file to update
     * @param remoteFile The remote file to resume downloading
     * @param offset The file offset from beginning of file
     */
    @Override
    public void resumeDownload(String localFile, String remoteFile, long offset) throws FileTransferException {
        try {
            impl.resumeDownload(localFile, remoteFile, offset);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Resumes uploading of the specified file.
     *
     * @param file The local file to resume uploading
     * @param offset The file offset from beginning of file
     */
    @Override
    public void resumeUpload(File file, long offset) throws FileTransferException {
        try {
            impl.resumeUpload(file, offset);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Resumes uploading of the specified file.
     *
     * @param file The local file to resume uploading
     * @param offset The file offset from beginning of file
     */
    @Override
    public void resumeUpload(String file, long offset) throws FileTransferException {
        try {
            impl.resumeUpload(file, offset);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Sets the current remote directory.
     *
     * @param name The directory name
     */
    @Override
    public void setDir(String name) throws FileTransferException {
        try {
            impl.setDir(name);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Changes the current remote directory to be the parent
     * of the current remote directory.
     */
    @Override
    public void setDirUp() throws FileTransferException {
        try {
            impl.setDirUp();
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Uploads the contents of the provided byte array into a remote file.
     *
     * @param data The byte array containing the upload data
     * @param name The name of the remote file
     */
    @Override
    public void upload(byte[] data, String name) throws FileTransferException {
        try {
            impl.upload(data, name);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    @Override
    public void upload(byte[] data, String name, boolean append) throws FileTransferException {
        try {
            impl.upload(data, name, append);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Uploads a file.
     *
     * @param file The file to upload
     */
    @Override
    public void upload(File file) throws FileTransferException {
        try {
            impl.upload(file);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    @Override
    public void upload(File file, boolean append) throws FileTransferException {
        try {
            impl.upload(file, append);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Uploads the files of the <i>file</i> directory matching a specific extension.
     *
     * @param extension The file extension
     * @param file The directory containing the files
     */
    @Override
    public void upload(String extension, File file) throws FileTransferException {
        try {
            impl.upload(extension, file);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Uploads a file into the specified remote file name.
     *
     * @param file The local file to upload
     * @param remoteName The remote name of the uploaded file
     */
    @Override
    public void upload(File file, String remoteName) throws FileTransferException {
        try {
            impl.upload(file, remoteName);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    @Override
    public void upload(File file, String remoteName, boolean append) throws FileTransferException {
        try {
            impl.upload(file, remoteName, append);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Uploads a file of the local directory.
     *
     * @param name The filename to upload
     */
    @Override
    public void upload(String name) throws FileTransferException {
        try {
            impl.upload(name);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    @Override
    public void upload(String name, boolean append) throws FileTransferException {
        try {
            impl.upload(name, append);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Uploads the specified file into a remote file with the specified remote name.
     *
     * @param name The filename
     * @param remoteName The remote filename
     */
    @Override
    public void upload(String name, String remoteName) throws FileTransferException {
        try {
            impl.upload(name, remoteName);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    @Override
    public void upload(String name, String remoteName, boolean append) throws FileTransferException {
        try {
            impl.upload(name, remoteName, append);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Uploads the local directory tree into a directory of its name in the
     * current remote directory.
     *
     * @param localDir The local directory to upload
     */
    @Override
    public void uploadDir(File localDir) throws FileTransferException {
        try {
            impl.uploadDir(localDir);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Uploads the local directory tree, only the files with the extension.
     *
     * @param localDir The local directory to upload
     * @param extension file extension type to upload
     */
    @Override
    public void uploadDir(File localDir, String extension) throws FileTransferException {
        try {
            impl.uploadDir(localDir, extension);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Uploads the local directory tree, trying a failed file up to <i>retryLimit</i>
     * more times. SFTP has no checksum command: <i>performChecksum</i> is ignored.
     */
    @Override
    public void uploadDir(File localDir, int retryLimit, boolean performChecksum, String extension) throws FileTransferException {
        try {
            impl.uploadDir(localDir, extension, retryLimit);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * As {@link #uploadDir(File, int, boolean, String)}, in the caller's thread: SFTP
     * requests share one channel, so <i>threadCount</i> is ignored.
     */
    @Override
    public void uploadDir(File localDir, int retryLimit, boolean performChecksum, String extension, int threadCount) throws FileTransferException {
        try {
            impl.uploadDir(localDir, extension, retryLimit);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Gets an input stream that provides the data of the
     * specified remote file, starting at the given position.
     */
    @Override
    public InputStream getInputStream(String remoteFile, long pos) throws FileTransferException {
        try {
            return impl.getInputStream(remoteFile, pos);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Gets an output stream that can be used to append or overwrite
     * a remote file.  The remote file is appended if the <b>append</b>
     * parameter is set to true.  Otherwise, the file is written from <b>off</b>,
     * and overwritten whole if <b>off</b> is 0.
     */
    @Override
    public OutputStream getOutputStream(String fileName, long off, boolean append) throws FileTransferException {
        try {
            return impl.getOutputStream(fileName, off, append);
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Gets the files of a remote directory tree.
     *
     * @param directory The remote directory
     * @return The absolute paths of the files (not the directories)
     */
    @Override
    public Vector getRemoteFileList(String directory) throws FileTransferException {
        try {
            Vector files = impl.getRemoteFileList(directory);
            Vector paths = new Vector();
            for (int i = 0; i < files.size(); i++) {
                paths.addElement(((SftpFile)files.elementAt(i)).getPath());
            }
            return paths;
        } catch (SftpException e) {
            throw wrap(e);
        }
    }

    /**
     * Converts SftpFile entries into FileTransferRemoteFile objects in the order the enumeration
     * yields them, keeping those whose names match <i>regex</i> (all if it is null).
     */
    private Vector createRemoteFileElements(Enumeration e, String regex)
        throws SftpException {
        Vector results = new Vector();
        while (e.hasMoreElements()) {
            SftpFile file = (SftpFile)e.nextElement();
            if (regex != null && !file.getFilename().matches(regex)) {
                continue;
            }
            FileTransferRemoteFile rf = new FileTransferRemoteFile();
            rf.setFilename(file.getFilename());
            rf.setDirectory(file.isDirectory());
            rf.setLink(file.getType() == JFileType.SYMBOLIC);
            rf.setFilesize(file.getFilesize());
            rf.setFileDate(file.getDate());
            // Links are read from SFTP version 3 on.
            if (rf.isLink() && file instanceof SftpFile3) {
                rf.setLinkTarget(file.getLinkTarget().getPath());
            }
            results.addElement(rf);
        }
        return results;
    }

    /**
     * Gets the number of files in a remote directory tree.
     *
     * @param directory The remote directory
     * @return The number of files, or -1 if the tree cannot be listed
     */
    @Override
    public int getRecursiveDirectoryFileCount(String directory) {
        try {
            return impl.getRemoteFileList(directory).size();
        } catch (SftpException e) {
            return -1;
        }
    }

    /**
     * Gets the size of the files in a remote directory tree.
     *
     * @param directory The remote directory
     * @return The size in bytes, or -1 if the tree cannot be listed
     */
    @Override
    public long getRecursiveDirectorySize(String directory) {
        long size = 0;
        try {
            Vector files = impl.getRemoteFileList(directory);
            for (int i = 0; i < files.size(); i++) {
                size += ((SftpFile)files.elementAt(i)).getFilesize();
            }
        } catch (SftpException e) {
            return -1;
        }
        return size;
    }

    /**
     * Gets the debug state of the protocol.
     *
     * @return The debug state.
     */
    @Override
    public boolean getDebug() {
        return impl.getDebug();
    }

    /**
     * Gets the current debug output stream.  This is the location
     * where debug messages are logged.
     *
     * @return The current debug print stream.
     */
    @Override
    public PrintStream getDebugStream() {
        return impl.getDebugStream();
    }

    /**
     * Sets the debug tracing (the SSH and SFTP packet log of the next connection) on or off.
     *
     * @param debug <code>true</code> for tracing, <code>false</code> otherwise.
     */
    @Override
    public void setDebug(boolean debug) {
        impl.setDebug(debug);
    }

    /**
     * Sets the output stream for debug messages.
     *
     * @param ps The debug output stream
     */
    @Override
    public void setDebugStream(PrintStream ps) {
        impl.setDebugStream(ps);
    }

    @Override
    public String getHostname() {
        return impl.getHostname();
    }

    @Override
    public void setHostname(String host) {
        impl.setHostname(host);
    }

    @Override
    public int getPort() {
        return impl.getPort();
    }

    @Override
    public void setPort(int port) {
        impl.setPort(port);
    }

    @Override
    public String getUsername() {
        return impl.getUsername();
    }

    @Override
    public void setUsername(String username) {
        impl.setUsername(username);
    }

    @Override
    public String getPassword() {
        return impl.getPassword();
    }

    @Override
    public void setPassword(String password) {
        impl.setPassword(password);
    }

    /**
     * Gets the connect timeout.
     *
     * @return The timeout in milliseconds.
     */
    @Override
    public long getTimeout() {
        return impl.getTimeout();
    }

    /**
     * Sets the connect timeout of the next connection.
     *
     * @param timeout The timeout in milliseconds.
     */
    @Override
    public void setTimeout(long timeout) {
        impl.setTimeout(timeout);
    }

    /**
     * SFTP has no passive mode.
     *
     * @return <code>false</code>
     */
    @Override
    public boolean getPassive() {
        return false;
    }

    /**
     * Does nothing: SFTP has no data connections to make passive.
     */
    @Override
    public void setPassive(boolean passive) {
    }

    /**
     * Does nothing: SFTP connections are not made through a proxy.
     */
    @Override
    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
    }

    /**
     * Does nothing: SFTP connections are not made through a proxy.
     */
    @Override
    public void setProxyHost(String proxyHostname, int proxyPort) {
    }

    /**
     * Does nothing: SFTP connections are not made through a proxy.
     */
    @Override
    public void setProxyType(String proxyType) {
    }

    /**
     * Does nothing: SFTP connections are not made through a proxy.
     */
    @Override
    public void clearProxySettings() {
    }

    /**
     * Gets the encoding of the file names on the wire.
     */
    @Override
    public String getWireEncoding() {
        return impl.getWireEncoding();
    }

    /**
     * Sets the encoding of the file names on the wire.
     *
     * @param encoding the name of the encoding to use. Must be
     * a string expected by the Java platform
     */
    @Override
    public void setWireEncoding(String encoding) {
        impl.setWireEncoding(encoding);
    }

    @Override
    public int getBlockTransferSize() {
        return impl.getBlockTransferSize();
    }

    @Override
    public void setBlockTransferSize(int blocksize) {
        impl.setBlockTransferSize(blocksize);
    }

    @Override
    public void interrupt() {
        impl.interrupt();
    }

    @Override
    public boolean interrupted() {
        return impl.interrupted();
    }

    @Override
    public void reset() {
        impl.reset();
    }

    @Override
    public boolean isConnected() {
        return impl.isConnected();
    }

    /**
     * Gets the transfer mode.
     *
     * @return {@link Sftp#BINARY} or {@link Sftp#ASCII}.
     */
    @Override
    public int getMode() {
        return impl.getMode();
    }

    /**
     * Sets the transfer mode to ASCII: line ends are converted on the client.
     */
    @Override
    public void setAscii() throws FileTransferException {
        impl.setAscii();
    }

    /**
     * Sets the transfer mode to binary.
     */
    @Override
    public void setBinary() throws FileTransferException {
        impl.setBinary();
    }

    /**
     * SFTP has no automatic transfer mode: the mode stays as set.
     *
     * @param auto The automatic switch.
     * @exception FileTransferException if <i>auto</i> is true
     */
    @Override
    public void setAuto(boolean auto) throws FileTransferException {
        if (auto) {
            throw new FileTransferException("Automatic transfer mode is not supported by SFTP");
        }
    }

    @Override
    public File getLocalDir() {
        return impl.getLocalDir();
    }

    @Override
    public void setLocalDir(File dir) {
        impl.setLocalDir(dir);
    }

    /**
     * Gets the Files of the current local directory.
     */
    @Override
    public Enumeration getLocalDirListing() {
        return impl.getLocalDirListing();
    }

    /**
     * Makes the specified local directory, if it does not already exist.
     *
     * @param name The directory name.
     */
    @Override
    public File makeLocalDir(String name) {
        return impl.makeLocalDir(name);
    }

    /**
     * SFTP servers make no unique names.
     *
     * @exception FileTransferException always
     */
    @Override
    public String uploadUnique(String fileName) throws FileTransferException {
        throw new FileTransferException("Unique upload is not supported by SFTP");
    }

    /**
     * SFTP servers make no unique names.
     *
     * @exception FileTransferException always
     */
    @Override
    public String uploadUnique(File file) throws FileTransferException {
        throw new FileTransferException("Unique upload is not supported by SFTP");
    }

    /**
     * SFTP servers make no unique names.
     *
     * @exception FileTransferException always
     */
    @Override
    public String uploadUnique(InputStream in, String fileName) throws FileTransferException {
        throw new FileTransferException("Unique upload is not supported by SFTP");
    }

    /**
     * Does nothing: directory downloads run in the caller's thread.
     */
    @Override
    public void abortDownloadThreads() {
    }

    /**
     * Does nothing: directory uploads run in the caller's thread.
     */
    @Override
    public void abortUploadThreads() {
    }

    /**
     * Adds the specified FileTransferListener to the
     * listeners for this object.
     *
     * @param listener The listener to add
     */
    @Override
    public void addFileTransferListener(FileTransferListener listener) {
        Assert.notNull(listener);
        synchronized (this) {
            Vector listeners = (Vector)this.listeners.clone();
            listeners.addElement(listener);
            this.listeners = listeners;
        }
    }

    /**
     * Removes the specified FileTransferListener from the
     * listeners for this object.
     *
     * @param listener The listener to remove
     */
    @Override
    public void removeFileTransferListener(FileTransferListener listener) {
        synchronized (this) {
            Vector listeners = (Vector)this.listeners.clone();
            listeners.removeElement(listener);
            this.listeners = listeners;
        }
    }

    /**
     * Gets the implementation object implementing this interface.
     * Casting this object to its specific type gives access to
     * any implementation-specific methods and properties.
     *
     * @return The {@link Sftp} instance.
     */
    @Override
    public Object getImplementation() {
        return impl;
    }

    /**
     * Bridges Sftp events to FileTransferListeners. The constructor registers an instance on
     * impl. Listings are not forwarded.
     */
    protected class SftpListenerImpl implements SftpListener {

        @Override
        public void connected(SftpConnectedEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                ((FileTransferListener)i.next()).connected(
                    new FileTransferConnectedEvent(evt.getSource(), evt.getHostname()));
            }
        }

        @Override
        public void disconnected(SftpDisconnectedEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                ((FileTransferListener)i.next()).disconnected(
                    new FileTransferDisconnectedEvent(evt.getSource(), evt.getHostname()));
            }
        }

        @Override
        public void deleteDir(SftpDeleteDirEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                ((FileTransferListener)i.next()).deleteDir(
                    new FileTransferDeleteDirEvent(evt.getSource(), evt.getDirectory(), evt.getPath()));
            }
        }

        @Override
        public void deleteFile(SftpDeleteFileEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                ((FileTransferListener)i.next()).deleteFile(
                    new FileTransferDeleteFileEvent(evt.getSource(), evt.getFile(), evt.getPath()));
            }
        }

        @Override
        public void renameFile(SftpRenameFileEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                ((FileTransferListener)i.next()).renameFile(
                    new FileTransferRenameFileEvent(evt.getSource(), evt.getOldFile(),
                    evt.getNewFile(), evt.getPath()));
            }
        }

        @Override
        public void createDir(SftpCreateDirEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                ((FileTransferListener)i.next()).createDir(
                    new FileTransferCreateDirEvent(evt.getSource(), evt.getDirectory(), evt.getPath()));
            }
        }

        @Override
        public void changeDir(SftpChangeDirEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                ((FileTransferListener)i.next()).changeDir(
                    new FileTransferChangeDirEvent(evt.getSource(), evt.getDirectory()));
            }
        }

        @Override
        public void dirListing(SftpListingEvent evt) {
            // Not forwarded to FileTransferListeners.
        }

        @Override
        public void download(SftpDownloadEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                ((FileTransferListener)i.next()).download(
                    new FileTransferDownloadEvent(evt.getSource(), evt.getFilename(), evt.getPath(),
                    evt.getFilesize(), evt.getTime()));
            }
        }

        @Override
        public void upload(SftpUploadEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                ((FileTransferListener)i.next()).upload(
                    new FileTransferUploadEvent(evt.getSource(), evt.getFilename(), evt.getPath(),
                    evt.getFilesize(), evt.getTime()));
            }
        }

        @Override
        public void progress(SftpProgressEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                ((FileTransferListener)i.next()).progress(
                    new FileTransferProgressEvent(evt.getSource(), evt.getFilename(),
                    evt.getAbsolutePath(), evt.getMode(), evt.getBytes(), evt.getReadBytes(),
                    evt.getTotalBytes()));
            }
        }
    }

}
