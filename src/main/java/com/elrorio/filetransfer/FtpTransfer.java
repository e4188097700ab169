package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDataConnectionEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpFileParser;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpResponseEvent;
import com.elrorio.inet.ftp.FtpTestEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftp.MLSDParser;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * The FtpTransfer class implements the FileTransfer interface
 * on top of the ELRORIO FTP API.
 * <p>
 * FTP API Events are wrapped as FileTransferEvents and forwarded to
 * the registered FileTransferListeners.
 * <p>
 * In parsing FTP API Events and firing FileTransferEvents, only those
 * elements that are shared between the API Events are parsed.  If an API
 * does not expose a data element through its Event API, the FileTransfer
 * interface cannot be expected to expose them.
 */
public class FtpTransfer implements FileTransfer {

    private Ftp impl;
    /**
     * Field initializers run before any constructor body, so this is non-null when the
     * constructors pass it to addFtpListener.
     */
    protected FtpListener listenerImpl = new FtpListenerImpl();
    /**
     * Holds FileTransferListener instances. It is never changed in place once assigned: add and
     * remove replace it with a modified clone.
     */
    private Vector listeners = new Vector();
    /**
     * Set only by connect(). Both getDirListing overloads read it to choose the machine listing
     * over getDirListing or getDirListingRegex.
     */
    private boolean mlsdSupported = false;
    /**
     * Affects only getDirListing() without a filter, and only when MLSD is not in use; then "-a"
     * is passed to the listing.
     */
    private boolean useExtendedDirectoryListing = false;

    public FtpTransfer() {
        impl = new Ftp();
        impl.addFtpListener(listenerImpl);
    }

    public FtpTransfer(String host, String user, String pwd) {
        impl = new Ftp(host, user, pwd);
        impl.addFtpListener(listenerImpl);
    }

    public FtpTransfer(String host, String user, String pwd, int port) {
        impl = new Ftp(host, user, pwd, port);
        impl.addFtpListener(listenerImpl);
    }

    public FtpTransfer(String host, String user, String pwd, Integer port) {
        // A null port fails with NullPointerException on unboxing before any Ftp is created.
        this(host, user, pwd, port.intValue());
    }

    public FtpTransfer(String host, String user, String pwd, File localDirectory) {
        impl = new Ftp(host, user, pwd, localDirectory);
        impl.addFtpListener(listenerImpl);
    }

    /**
     * Connects to the host and determines whether the server
     * supports the MLSD command.
     *
     * @exception FileTransferException if a connection cannot be made
     */
    @Override
    public void connect() throws FileTransferException {
        try {
            impl.connect();
        } catch (FtpException fex) {

            // If connecting fails, the MLSD probe is skipped and mlsdSupported keeps its previous
            // value. The FileTransferException takes the FtpException's getException() value as
            // its cause, not the FtpException itself. Most methods below follow this pattern; a
            // few pass the FtpException itself or only its message.
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
        // Determine if this server supports mlsd; servers announce it as MLST in FEAT (RFC 3659)
        try {
            // The FEAT-based probe runs only after a successful connect. Its result is cached in
            // mlsdSupported and decides how both getDirListing overloads list the remote directory
            // until the next connect(). Any FtpException is swallowed and leaves MLSD off, so a
            // server that rejects FEAT still connects.
            if (impl.isFeatureSupported("MLST")) {
                mlsdSupported = true;
            } else {
                mlsdSupported = false;
            }

        } catch (FtpException ex) {
            // The FEAT command is probably not supported,
            // just default to using {@link Ftp#getDirListing}
            mlsdSupported = false;
        }

    }

    /**
     * Unlike connect(), this makes no MLSD probe. mlsdSupported keeps whatever an earlier
     * connect() left, which is false on a fresh instance.
     */
    public void connect(boolean login) throws FileTransferException {
        try {
            impl.connect(login);
        } catch (FtpException fex) {

            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    public void login() throws FileTransferException {
        try {
            impl.login();
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    public void issueCommand(String command) throws FileTransferException {
        try {
            impl.issueCommand(command);
        } catch (Exception e) {
            // Catches any Exception, runtime ones included, and wraps it whole as the cause.
            throw new FileTransferException(e);
        }
    }

    public void changePassword(String oldPassword, String newPassword)
        throws FileTransferException {
        try {
            impl.changePassword(oldPassword, newPassword);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    /**
     * Deletes the specified remote directory.
     *
     * @param name The name of the remote directory to delete.
     * @exception FileTransferException if the remote directory cannot be deleted
     */
    @Override
    public void deleteDir(String name) throws FileTransferException {
        try {
            impl.deleteDir(name);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Deletes the specified remote directory, optionally recursively (i.e. all contents are removed).
     *
     * @param name The name of the remote directory to delete.
     * @exception FileTransferException if the remote directory cannot be deleted
     */
    @Override
    public void deleteDir(String name, boolean recursive)
        throws FileTransferException {
        try {
            impl.deleteDir(name, recursive);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Deletes a remote file.
     *
     * @param remoteFile The file to remove
     * @exception FileTransferException if the remote file cannot be deleted
     */
    @Override
    public void deleteFile(String remoteFile) throws FileTransferException {
        try {
            impl.deleteFile(remoteFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Disconnect from the host.
     *
     * @exception FileTransferException if the socket cannot be closed.
     */
    @Override
    public void disconnect() throws FileTransferException {
        try {
            impl.disconnect();
        } catch (Exception fex) {
            // Any exception from disconnect, checked or runtime, becomes the cause itself rather
            // than its nested exception.
            throw new FileTransferException(fex.getMessage(), fex);
        }
    }

    /**
     * Downloads a remote file into the specified output stream.
     *
     * @param out The output stream
     * @param remoteFile The remote file to download
     * @exception FileTransferException if the remote file cannot be downloaded
     */
    @Override
    public void download(OutputStream out, String remoteFile)
        throws FileTransferException {
        try {
            impl.download(out, remoteFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Downloads a remote file to the current local directory.
     *
     * @param remoteFile The file to download
     * @exception FileTransferException if the remote file cannot be downloaded
     * @return The local file (in the local directory)
     */
    @Override
    public File download(String remoteFile) throws FileTransferException {
        try {
            return impl.download(remoteFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    @Override
    public File download(String localFile, String remoteFile)
        throws FileTransferException {
        try {
            return impl.download(localFile, remoteFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Downloads the contents of the specified
     * remote directory.
     *
     * @param remoteDir The remote directory to download
     * @exception FileTransferException if the remote directory cannot be downloaded
     */
    @Override
    public void downloadDir(String remoteDir) throws FileTransferException {
        try {
            impl.downloadDir(remoteDir);
        } catch (FtpException fex) {

            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Downloads the contents of the specified
     * remote directory.
     *
     * @param remoteDir The remote directory to download
     * @param retryLimit The number of times to retry a failed download
     * @param performChecksum use a checksum to validate successful file download.
     * @exception FileTransferException if the remote directory cannot be downloaded
     */
    @Override
    public void downloadDir(String remoteDir, int retryLimit,
        boolean performChecksum) throws FileTransferException {
        try {
            impl.downloadDir(remoteDir, retryLimit, performChecksum);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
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
     * Gets the current working directory.
     *
     * @exception FileTransferException if a failure occurs
     * @return The current remote work directory
     */
    @Override
    public String getDir() throws FileTransferException {
        try {
            return impl.getDir();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Converts FtpFile entries into FileTransferRemoteFile objects in the order the enumeration
     * yields them. Dates come from whatever parser is currently set on impl, so callers choose the
     * parser before calling. An empty enumeration yields an empty Vector. A ParseException on any
     * entry aborts the whole conversion, and no partial list is returned.
     */
    private Vector createRemoteFileElements(Enumeration e)
        throws FileTransferException {
        Vector results = new Vector(); // The Vector that will store the Elements.

        try {

            while (e.hasMoreElements()) {

                // Every element must be an FtpFile. Any other type fails here with a
                // ClassCastException, which is not translated to FileTransferException.
                FtpFile file = (FtpFile)e.nextElement();
                FileTransferRemoteFile rf = new FileTransferRemoteFile();

                // Get the fields of data wrapped by the FTP API
                rf.setFilename(file.getFilename());
                rf.setDirectory(file.isDirectory());
                rf.setLink(file.isLink());
                rf.setFilesize(file.getFilesize());
                rf.setLinkTarget(file.getLinkTarget());

                // Get the date using the current FtpFileParser
                Date fileDate = impl.getFtpFileParser().getDateTime(file);
                rf.setFileDate(fileDate);

                // Add the File to the directory list
                results.addElement(rf);

            } // end while
        } catch (ParseException ex) {
            // Only ParseException is translated, and it becomes the cause of the
            // FileTransferException.
            throw new FileTransferException(ex.getMessage(), ex);
        } // end try/catch

        return results;
    }

    /**
     * Gets a directory listing of the current remote directory.
     * The list is an enumeration of FileTransferRemoteFiles, each
     * of which stores file information that was retrieved from the remote
     * directory. Extended file information, such as file owner, is not
     * retrieved at this time.
     *
     * @exception FileTransferException if a failure occurs
     */
    @Override
    public Enumeration getDirListing() throws FileTransferException {
        try {
            Enumeration e = null;
            FtpFileParser oldParser = null;

            // Check to see if the server supports mlsd... We will
            // assume that mlsd is the best to use...
            if (mlsdSupported) {
                // When the server advertised MLSD at connect time, the machine listing is used and
                // takes precedence over the "-a" extended listing.
                e = impl.getMachineDirListing("");
                // Save the old ftp file parser;
                oldParser = impl.getFtpFileParser();
                // The parser is swapped after the MLSD listing call and before
                // createRemoteFileElements, because dates are parsed there through
                // impl.getFtpFileParser(). MLSD entries are therefore read with MLSDParser, and
                // the parser that was set before is kept in oldParser so it can be put back.
                impl.setFtpFileParser(new MLSDParser());
            } else if (useExtendedDirectoryListing) {
                // The extended listing flag is consulted only when MLSD is not supported.
                // setUseExtendedDirectoryListing(true) has no effect on an MLSD-capable server.
                e = impl.getDirListing("-a");
            } else {
                e = impl.getDirListing();
            }
            Vector results;
            try {
                results = createRemoteFileElements(e);
            } finally {
                // oldParser is assigned only on the MLSD branch, so the other branches leave the
                // configured parser untouched. The restore comes after date conversion, so impl
                // has its own parser again by the time the listing is returned or fails.
                if (oldParser != null) {
                    impl.setFtpFileParser(oldParser);
                }
            }
            // The enumeration runs over a freshly built Vector. Later listings and parser changes
            // do not affect it.
            return results.elements();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Gets a regular expression filtered directory listing of the
     * current remote directory.  The list is an
     * enumeration of FileTransferRemoteFiles, each
     * of which stores file information that was retrieved from the remote
     * directory. Extended file information, such as file owner, is not
     * retrieved at this time.
     *
     * @param filter The regular expression filter
     * @exception FileTransferException if a failure occurs
     */
    @Override
    public Enumeration getDirListing(String filter)
        throws FileTransferException {

        try {

            Enumeration e = null;
            FtpFileParser oldParser = null;

            // Check to see if the server supports mlsd... We will
            // assume that mlsd is the best to use...
            if (mlsdSupported) {
                // Follows the same MLSD-first rule as getDirListing(), and the filter is passed
                // along to the machine listing. This overload never consults the extended "-a"
                // flag on either branch.
                e = impl.getMachineDirListing("", filter);
                // Save the old ftp file parser;
                oldParser = impl.getFtpFileParser();
                impl.setFtpFileParser(new MLSDParser());
            } else {
                e = impl.getDirListingRegex(filter);
            }
            // On the MLSD branch, dates are converted here with MLSDParser. This call has to stay
            // between the parser swap above and the restore below.
            Vector results;
            try {
                results = createRemoteFileElements(e);
            } finally {
                // only need to reset the parser if we changed it.
                if (oldParser != null) {
                    impl.setFtpFileParser(oldParser);
                }
            }
            return results.elements();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Gets a directory listing the current remote directory.  The list is a
     * String of information that was retrieved from the remote
     * directory.
     *
     * @exception FileTransferException if a failure occurs
     */
    @Override
    public String getDirListingAsString() throws FileTransferException {
        try {
            return impl.getDirListingAsString();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Gets a regular expression filtered directory listing of the
     * current remote directory.  The list is a
     * String of file information that was retrieved from the remote
     * directory.
     *
     * @param filter The regular expression filter
     * @exception FileTransferException if a failure occurs
     */
    @Override
    public String getDirListingAsString(String filter)
        throws FileTransferException {
        try {
            return impl.getDirListingAsString(filter);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Gets the size of the specified remote file.
     *
     * @param remoteFile The remote file name
     * @exception FileTransferException if a failure occurs
     * @return The size of the file
     */
    @Override
    public long getFilesize(String remoteFile) throws FileTransferException {
        try {
            return impl.getFilesize(remoteFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Obtains the last modification timestamp of the
     * specified remote file.
     *
     * @param remoteFile the name of the remote file
     * @return the <code>Date</code> that represents the timestamp of the remote file
     * @exception FileTransferException if a failure occurs
     */
    @Override
    public Date getFileTimestamp(String remoteFile)
        throws FileTransferException {
        try {
            return impl.getFileTimestamp(remoteFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Sets the specified remote file's timestamp to the specified date.
     *
     * @param remoteFile the remote file name to have its timestamp set
     * @param dateFile the new timestamp
     * @exception FileTransferException if a failure occurs
     */
    @Override
    public void setFileTimestamp(String remoteFile, Date dateFile)
        throws FileTransferException {
        try {
            impl.setFileTimestamp(remoteFile, dateFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }



    /**
     * Gets the currently connected hostname.
     *
     * @return The current hostname.
     */
    @Override
    public String getHostname() {
        return impl.getHostname();
    }

    /**
     * Gets the current local directory to upload files from
     * or download files to.
     *
     * @return The current local directory.
     */
    @Override
    public File getLocalDir() {
        return impl.getLocalDir();
    }

    /**
     * Gets a directory listing the current local directory.  The list is an
     * enumeration of Files, each
     * of which stores file information that was retrieved from the
     * directory.
     */
    @Override
    public Enumeration getLocalDirListing() {
        return impl.getLocalDirListing();
    }

    /**
     * Gets the transfer mode.
     *
     * @return The current transfer mode.
     */
    @Override
    public int getMode() {
        return impl.getMode();
    }

    /**
     * Gets a directory listing of the current remote directory;
     * the list will only contain the names of the files
     * in the directory.
     *
     * @exception FileTransferException if a failure occurs
     */
    @Override
    public Enumeration getNameListing() throws FileTransferException {
        try {
            return impl.getNameListing();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Gets a regular expression filtered directory listing of the
     * current remote directory.  The list will only contain the names of the
     * files matching the <i>filter</i>.
     *
     * @param filter The regular expression filter
     * @exception FileTransferException if a failure occurs
     */
    @Override
    public Enumeration getNameListing(String filter)
        throws FileTransferException {
        try {
            return impl.getNameListing(filter);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Gets the passive state.
     *
     * @return The passive state.
     */
    @Override
    public boolean getPassive() {
        return impl.getPassive();
    }

    /**
     * Gets the current password.
     *
     * @return The current password.
     */
    @Override
    public String getPassword() {
        return impl.getPassword();
    }

    /**
     * Gets the current port.
     *
     * @return The current port.
     */
    @Override
    public int getPort() {
        return impl.getPort();
    }

    /**
     * Gets the currently configured timeout value
     * for aborting an operation, such as a file transfer.
     *
     * @return The current timeout value.
     */
    @Override
    public long getTimeout() {
        return impl.getTimeout();
    }

    /**
     * Gets the current username.
     *
     * @return The current username.
     */
    @Override
    public String getUsername() {
        return impl.getUsername();
    }

    /**
     * Interrupts the protocol object.
     */
    @Override
    public void interrupt() {
        impl.interrupt();
    }

    /**
     * Tests the protocol object to see if it has been interrupted.
     */
    @Override
    public boolean interrupted() {
        return impl.interrupted();
    }

    /**
     * Determines if this instance is still connected to an FTP
     * server.
     *
     * @return  <code>true</code> if connected, false otherwise.
     */
    @Override
    public boolean isConnected() {
        return impl.isConnected();
    }

    /**
     * Makes the specified directory, if it does not already exist.
     *
     * @param name The directory name.
     * @exception FileTransferException if the remote directory cannot be created.
     */
    @Override
    public void makeDir(String name) throws FileTransferException {
        try {
            impl.makeDir(name);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     *  Makes all directories specified by a remote path, if they do not already
     * exist.
     *
     * @see #makeDir(String)
     * @param name The remote path
     * @throws FileTransferException if any single directory in the remote path cannot
     * be created
     */
    @Override
    public void makeDirRecursive(String name) throws FileTransferException {
        try {
            impl.makeDirRecursive(name);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Deletes the remote files matching the specified wildcard.
     *
     * @param filter The filename filter
     * @exception FileTransferException if the remote files could
     * not be deleted
     */
    @Override
    public void mdelete(String filter) throws FileTransferException {
        try {
            impl.mdelete(filter);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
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
     * Downloads a range of remote files.  The <i>fileNames</i>
     * enumeration is an enumeration of Strings, each specifying
     * the name of the file to download.
     *
     * @param fileNames The enumeration of files to download
     * @exception FileTransferException if the remote files could
     * not be downloaded
     */
    @Override
    public void mdownload(Enumeration fileNames) throws FileTransferException {
        try {
            impl.mdownload(fileNames);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Downloads the remote files matching the specified wildcard.
     *
     * @param filter The filename filter
     * @exception FileTransferException if the remote files could
     * not be downloaded
     */
    @Override
    public void mdownload(String filter) throws FileTransferException {
        try {
            impl.mdownload(filter);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Uploads a range of local files.  The <i>fileNames</i>
     * enumeration is an enumeration of Strings, each specifying
     * the name of the file to upload.
     *
     * @param fileNames The enumeration of files to upload
     * @exception FileTransferException if the local files could
     * not be uploaded.
     */
    @Override
    public void mupload(Enumeration fileNames) throws FileTransferException {
        try {
            impl.mupload(fileNames);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Uploads all local files matching the specified wildcard.
     *
     * @param filter The filename filter
     * @exception FileTransferException if the local files could
     * not be uploaded.
     */
    @Override
    public void mupload(String filter) throws FileTransferException {
        try {
            impl.mupload(filter);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Renames a remote file or directory.
     *
     * @param remoteFile The remote file to rename
     * @param newFile The new filename or directory
     * @exception FileTransferException if the rename fails
     */
    @Override
    public void renameFile(String remoteFile, String newFile)
        throws FileTransferException {
        try {
            impl.renameFile(remoteFile, newFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Resets the protocol state.
     */
    @Override
    public void reset() {
        impl.reset();
    }

    /**
     * Resumes downloading of the specified file.
     *
     * @param remoteFile The remote file to resume downloading
     * @param offset The file offset from beginning of file
     * @exception FileTransferException if the operation fails
     */
    @Override
    public void resumeDownload(String remoteFile, long offset)
        throws FileTransferException {
        try {
            impl.resumeDownload(remoteFile, offset);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Resumes downloading of the specified file.
     *
     * @param localFile The local file to update
     * @param remoteFile The remote file to resume downloading
     * @param offset The file offset from beginning of file
     * @exception FileTransferException if the operation fails
     */
    @Override
    public void resumeDownload(String localFile, String remoteFile,
        long offset) throws FileTransferException {
        try {
            impl.resumeDownload(localFile, remoteFile, offset);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Resumes uploading of the specified file.
     *
     * @param file The local file to resume uploading
     * @param offset The file offset from beginning of file
     * @exception FileTransferException if the operation fails
     */
    @Override
    public void resumeUpload(File file, long offset)
        throws FileTransferException {
        try {
            impl.resumeUpload(file, offset);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Resumes uploading of the specified file.
     *
     * @param file The local file to resume uploading
     * @param offset The file offset from beginning of file
     * @exception FileTransferException if the operation fails
     */
    @Override
    public void resumeUpload(String file, long offset)
        throws FileTransferException {
        try {
            impl.resumeUpload(file, offset);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Sets the transfer mode to ASCII.
     *
     * @exception FileTransferException if the mode cannot be set
     */
    @Override
    public void setAscii() throws FileTransferException {
        try {
            impl.setAscii();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Sets the transfer mode to 'automatic'.
     *
     * @param auto The automatic switch.
     */
    @Override
    public void setAuto(boolean auto) {
        impl.setAuto(auto);
    }

    /**
     * Sets the transfer mode to Binary.
     *
     * @exception FileTransferException if the mode cannot be set
     */
    @Override
    public void setBinary() throws FileTransferException {
        try {
            impl.setBinary();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Sets the debug tracing on or off.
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

    /**
     * Sets the current remote directory.
     *
     * @param name The directory name
     * @exception FileTransferException if a failure occurs
     */
    @Override
    public void setDir(String name) throws FileTransferException {
        try {
            impl.setDir(name);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Changes the current remote directory to be the parent
     * of the current remote directory.
     *
     * @throws FileTransferException if a failure occurs
     */
    @Override
    public void setDirUp() throws FileTransferException {
        try {
            impl.setDirUp();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Sets the current hostname.
     *
     * @param host The hostname
     */
    @Override
    public void setHostname(String host) {
        impl.setHostname(host);
    }

    /**
     * Sets the current local directory.
     *
     * @param dir The directory
     */
    @Override
    public void setLocalDir(File dir) {
        impl.setLocalDir(dir);
    }

    public void setErrorOnSizeCommand(boolean error) {
        impl.setErrorOnSizeCommand(error);
    }

    public boolean getErrorOnSizeCommand() {
        return impl.getErrorOnSizeCommand();
    }

    public void setNATAddress(String ipAddress) throws FileTransferException {
        try {
            impl.setNATAddress(ipAddress);
        } catch (FtpException e) {
            // Only the message is kept; the FtpException is not attached as a cause.
            throw new FileTransferException(e.getMessage());
        }
    }

    /**
     * Sets the passive state.
     *
     * @param passive The passive state.
     */
    @Override
    public void setPassive(boolean passive) {
        impl.setPassive(passive);
    }

    /**
     * Sets the password.
     *
     * @param password The password.
     */
    @Override
    public void setPassword(String password) {
        impl.setPassword(password);
    }

    /**
     * Sets the proxy authentication parameters
     *
     * @param proxyUsername The proxy username
     * @param proxyPassword The proxy password
     */
    @Override
    public void setProxyAuthentication(String proxyUsername,
        String proxyPassword) {
        impl.setProxyAuthentication(proxyUsername, proxyPassword);
    }

    /**
     * Sets the proxy parameters.
     *
     * @param proxyHostname The hostname of the proxy server
     * @param proxyPort The port of the proxy server
     */
    @Override
    public void setProxyHost(String proxyHostname, int proxyPort) {
        impl.setProxyHost(proxyHostname, proxyPort);
    }

    /**
     * Sets the proxy type
     *
     * @param proxyType The type of proxy server
     */
    @Override
    public void setProxyType(String proxyType) {
        impl.setProxyType(proxyType);
    }

    /**
     * Clears all proxy settings.
     */
    @Override
    public void clearProxySettings() {
        impl.clearProxySettings();
    }

    /**
     * Sets the timeout for aborting blocking I/O operations.
     * The value is passed on as an <code>int</code>.
     *
     * @param timeout The timeout.
     */
    @Override
    public void setTimeout(long timeout) {
        // The long is narrowed to int by keeping its low 32 bits, so values above
        // Integer.MAX_VALUE wrap. For example, 3,000,000,000 becomes -1,294,967,296.
        impl.setTimeout((int)timeout);
    }

    /**
     * Sets the username.
     *
     * @param username The username.
     */
    @Override
    public void setUsername(String username) {
        impl.setUsername(username);
    }

    public synchronized void setUseEPSV(boolean useEPSV) {
        impl.setUseEPSV(useEPSV);
    }

    /**
     * Takes effect on the next unfiltered getDirListing() call. It is ignored while the server
     * supports MLSD.
     */
    public synchronized void setUseExtendedDirectoryListing(boolean useExtendedDirectoryListing) {
        this.useExtendedDirectoryListing = useExtendedDirectoryListing;
    }

    public synchronized boolean getUseEPSV() {
        return impl.getUseEPSV();
    }

    /**
     * Sets the encoding to use on the wire to talk to the server.
     *
     * @param encoding the name of the encoding to use. Must be
     * a string expected by the Java platform
     */
    @Override
    public synchronized void setWireEncoding(String encoding) {
        impl.setWireEncoding(encoding);
    }

    public void setConnectBeforeCommand(boolean before) {
        impl.setConnectBeforeCommand(before);
    }

    @Override
    public synchronized String getWireEncoding() {
        return impl.getWireEncoding();
    }


    /**
     * Obtains the checksum of the given remote file.
     *
     * @param remoteFile the name of the remote file to have its checksum obtained.
     * @exception FtpException if the checksum cannot be obtained
     */
    public String getRemoteFileChecksum(String remoteFile)
        throws FtpException {
        // Unlike most methods here, FtpException is not translated to FileTransferException, so
        // callers handle it directly.
        return impl.getRemoteFileChecksum(remoteFile);
    }

    /**
     * Computes the checksum of a local file.
     *
     * @param localFile File object to have its checksum generated
     * @exception FtpException if the checksum cannot be generated
     */
    public String getLocalChecksum(File localFile) throws FtpException {
        // Also lets FtpException through untranslated.
        return impl.getLocalChecksum(localFile);
    }

    /**
     * Uploads the contents of the provided byte array into a remote file
     * identified by the <i>name</i> parameter.
     *
     * @param data The byte array containing the upload data
     * @param name The name of the remote file
     * @exception FileTransferException if the remote file cannot be uploaded
     */
    @Override
    public void upload(byte[] data, String name) throws FileTransferException {
        try {
            impl.upload(data, name);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    @Override
    public void upload(byte[] data, String name, boolean append)
        throws FileTransferException {
        try {
            impl.upload(data, name, append);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Uploads a file.
     *
     * @param file The file to upload
     * @exception FileTransferException if the upload fails
     */
    @Override
    public void upload(File file) throws FileTransferException {
        try {
            impl.upload(file);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    @Override
    public void upload(File file, boolean append) throws FileTransferException {
        try {
            impl.upload(file, append);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Uploads a range of files matching a specific extension.
     * All files matching the <i>extension</i> are uploaded
     * from the <i>file</i> directory.
     *
     * @param extension The file extension
     * @param file The directory containing the files
     * @exception FileTransferException if the files cannot be uploaded
     */
    @Override
    public void upload(String extension, File file)
        throws FileTransferException {
        try {
            impl.upload(extension, file);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Uploads a file into the specified remote file name identified
     * by the <i>remoteName</i> parameter.
     *
     * @param file The local file to upload
     * @param remoteName The remote name of the uploaded file
     * @exception FileTransferException if the remote file cannot be uploaded
     */
    @Override
    public void upload(File file, String remoteName)
        throws FileTransferException {
        try {
            impl.upload(file, remoteName);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    @Override
    public void upload(File file, String remoteName, boolean append)
        throws FileTransferException {
        try {
            impl.upload(file, remoteName, append);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Uploads a file.
     *
     * @param name The filename to upload
     * @exception FileTransferException if the file cannot be uploaded
     */
    @Override
    public void upload(String name) throws FileTransferException {
        try {
            impl.upload(name);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    @Override
    public void upload(String name, boolean append)
        throws FileTransferException {
        try {
            impl.upload(name, append);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Uploads the specified file into a remote file with the
     * specified remote name.
     *
     * @param name The filename
     * @param remoteName The remote filename
     * @exception FileTransferException if the operation fails
     */
    @Override
    public void upload(String name, String remoteName)
        throws FileTransferException {

        try {
            impl.upload(name, remoteName);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    @Override
    public void upload(String name, String remoteName, boolean append)
        throws FileTransferException {

        try {
            impl.upload(name, remoteName, append);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    @Override
    public String uploadUnique(String fileName) throws FileTransferException {
        try {
            return impl.uploadUnique(fileName);
        } catch (FtpException e) {
            // Only the message is carried over, so the FtpException and its nested exception are
            // dropped. The other two uploadUnique overloads do the same.
            throw new FileTransferException(e.getMessage());
        }
    }


    @Override
    public String uploadUnique(File file) throws FileTransferException {
        try {
            return impl.uploadUnique(file);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage());
        }
    }


    @Override
    public String uploadUnique(InputStream in, String fileName)
        throws FileTransferException {
        try {
            return impl.uploadUnique(in, fileName);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage());
        }
    }


    /**
     * Uploads all contents of the <i>localDir</i> to the
     * current remote directory.
     *
     * @param localDir The local directory to upload
     * @exception FileTransferException if the directory cannot be uploaded
     */
    @Override
    public void uploadDir(File localDir) throws FileTransferException {
        try {
            impl.uploadDir(localDir);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Uploads all contents of the <i>localDir</i> to the
     * current remote directory.
     *
     * @param localDir The local directory to upload
     * @param extension file extension type to upload
     * @exception FileTransferException if the directory cannot be uploaded
     */
    @Override
    public void uploadDir(File localDir, String extension)
        throws FileTransferException {
        try {
            impl.uploadDir(localDir, extension);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(),
                fex.getException());
        }
    }

    /**
     * Uploads all contents of the <i>localDir</i> to the
     * current remote directory.
     *
     * @param localDir The local directory to upload
     * @param retryLimit The number of times to retry a failed upload
     * @param performChecksum use a checksum to validate successful file upload.
     * @param extension file extension type to upload
     * @exception FileTransferException if the directory cannot be uploaded
     */
    @Override
    public void uploadDir(File localDir, int retryLimit,
        boolean performChecksum, String extension)
        throws FileTransferException {
        // Delegates with a retry interval of 0 and passes the retry limit, checksum flag and
        // extension unchanged.
        uploadDir(localDir, retryLimit, 0, performChecksum, extension);
    }


    public void uploadDir(File localDir, int retryLimit, int retryInterval,
        boolean performChecksum, String extension)
        throws FileTransferException {
        try {
            impl.uploadDir(localDir, retryLimit, retryInterval,
                performChecksum, extension);
        } catch (FtpException ex) {
            throw new FileTransferException(ex.getMessage(), ex.getException());
        }
    }

    /**
     * Adds the specified FileTransferListener to the
     * listeners for this object.
     * <p>
     * Note: There is no duplication check for duplicate listeners.
     *
     * @param listener The listener to add
     */
    @Override
    public void addFileTransferListener(FileTransferListener listener) {
        Assert.notNull(listener);
        // Copy-on-write: the current Vector is cloned, changed, and only then published. A Vector
        // already handed to an event loop in FtpListenerImpl is never modified, so its iterator
        // cannot fail with ConcurrentModificationException. A null listener is rejected. A
        // duplicate is kept and then receives each event once per registration.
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
        // Uses the same copy-on-write scheme as addFileTransferListener. removeElement drops only
        // the first equal entry, so a listener added twice stays registered once. Removing an
        // unknown listener leaves the contents unchanged but still publishes a new copy.
        synchronized (this) {
            Vector listeners = (Vector)this.listeners.clone();
            listeners.removeElement(listener);
            this.listeners = listeners;
        }
    }

    /**
     * Gets an input stream that provides the data of the
     * specified remote file, starting at the given position.
     *
     * @param remoteFile The remote file.
     * @param pos The start position.
     * @return The remote input stream.
     */
    @Override
    public InputStream getInputStream(String remoteFile, long pos)
        throws FileTransferException {
        try {
            return impl.getInputStream(remoteFile, pos);
        } catch (FtpException e) {
            // Here the FtpException itself becomes the cause, not its nested exception.
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Gets the implementation object implementing this interface.
     * Casting this object to its specific type gives access to
     * any implementation-specific methods and properties.
     *
     * @return The implementation.
     */
    @Override
    public Object getImplementation() {
        // This is the same Ftp instance every call delegates to. Settings changed on it apply to
        // this wrapper too, and removing listenerImpl from it stops event forwarding.
        return impl;
    }

    /**
     * Gets an output stream that can be used to append or overwrite
     * a remote file.  The remote file is appended if the <b>append</b>
     * parameter is set to true.  Otherwise, the file is overwritten.
     *
     * @param fileName The remote file.
     * @param off The offset.
     * @param append <code>true</code> to append, <code>false</code> to overwrite.
     * @return The remote output stream.
     */
    @Override
    public OutputStream getOutputStream(String fileName, long off,
        boolean append) throws FileTransferException {
        try {
            return impl.getOutputStream(fileName, off, append);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Sets the block input/output size for file reads and writes.
     *
     * @param blocksize The block size, in bytes.
     */
    @Override
    public void setBlockTransferSize(int blocksize) {
        impl.setBlockTransferSize(blocksize);
    }

    /**
     * Gets the block input/output size for file reads and writes.
     *
     * @return The block size, in bytes
     */
    @Override
    public int getBlockTransferSize() {
        return impl.getBlockTransferSize();
    }

    public void setCompression(boolean compression){
        impl.setCompression(compression);
    }

    @Override
    public void setPort(int port) {
        impl.setPort(port);
    }

    public boolean isFeatureSupported(String command)
        throws FileTransferException {
        try {
            // Unlike the probe in connect(), a failing feature check is reported to the caller
            // rather than treated as unsupported.
            return impl.isFeatureSupported(command);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    public void checksum(File localFile, String remoteFile)
        throws FileTransferException {
        try {
            impl.checksum(localFile, remoteFile);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    /**
     * Bridges Ftp events to FileTransferListeners. Every constructor registers an instance on
     * impl, so forwarding is active as soon as the object exists. Only fields common to both event
     * APIs are copied into the new events.
     */
    protected class FtpListenerImpl implements FtpListener {

        @Override
        public void changeDir(FtpChangeDirEvent evt) {
            // The listeners field is read once per event. A listener added or removed while an
            // event is being delivered takes effect from the next event. Each listener gets its
            // own new FileTransfer event built from the same FTP event. A runtime exception thrown
            // by one listener ends delivery to the listeners after it and propagates back into
            // impl.
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                FileTransferListener listener = (FileTransferListener)i.next();
                listener.changeDir(
                    new FileTransferChangeDirEvent(evt.getSource(),
                    evt.getDirectory()));
            }
        }

        @Override
        public void deleteFile(FtpDeleteFileEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                FileTransferListener listener = (FileTransferListener)i.next();
                listener.deleteFile(
                    new FileTransferDeleteFileEvent(evt.getSource(),
                    evt.getFile(), evt.getPath()));
            }
        }

        @Override
        public void deleteDir(FtpDeleteDirEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                FileTransferListener listener = (FileTransferListener)i.next();
                listener.deleteDir(
                    new FileTransferDeleteDirEvent(evt.getSource(),
                    evt.getDirectory(), evt.getPath()));
            }
        }

        @Override
        public void renameFile(FtpRenameFileEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                FileTransferListener listener = (FileTransferListener)i.next();
                listener.renameFile(
                    new FileTransferRenameFileEvent(evt.getSource(),
                    evt.getOldName(), evt.getNewName(), evt.getPath()));
            }
        }

        @Override
        public void createDir(FtpCreateDirEvent evt) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                FileTransferListener listener = (FileTransferListener)i.next();
                listener.createDir(
                    new FileTransferCreateDirEvent(evt.getSource(),
                    evt.getDirectory(), evt.getPath()));
            }
        }

        @Override
        public void commandSent(FtpCommandEvent event) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                FileTransferListener listener = (FileTransferListener)i.next();
                listener.commandSent(new FileTransferCommandEvent(event.getSource(),
                    event.getCommand()));
            }
        }

        @Override
        public void connected(FtpConnectedEvent event) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                FileTransferListener listener = (FileTransferListener)i.next();
                listener.connected(new FileTransferConnectedEvent(event.getSource(),
                    event.getHostname()));
            }
        }

        @Override
        public void connectionLost(FtpConnectionLostEvent evt) {
            // Not forwarded to FileTransferListeners.
        }

        @Override
        public void disconnected(FtpDisconnectedEvent event) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                FileTransferListener listener = (FileTransferListener)i.next();
                listener.disconnected(new FileTransferDisconnectedEvent(event.getSource(),
                    event.getHostname()));
            }
        }

        @Override
        public void download(FtpDownloadEvent event) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                FileTransferListener listener = (FileTransferListener)i.next();
                listener.download(new FileTransferDownloadEvent(event.getSource(),
                    event.getFilename(), event.getPath(), event.getSize(),
                    event.getTime()));
            }
        }

        @Override
        public void listing(FtpListingEvent evt) {
            // Not forwarded to FileTransferListeners.
        }

        @Override
        public void progress(FtpProgressEvent event) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                FileTransferListener listener = (FileTransferListener)i.next();
                listener.progress(new FileTransferProgressEvent(event.getSource(),
                    event.getFilename(), event.getAbsolutePath(),
                    event.getMode(), event.getBytes(), event.getReadBytes(),
                    event.getTotalBytes()));
            }

        }

        @Override
        public void responseReceived(FtpResponseEvent event) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                FileTransferListener listener = (FileTransferListener)i.next();
                listener.responseReceived(new FileTransferResponseEvent(event.getSource(),
                    event.getResponse()));
            }
        }

        @Override
        public void upload(FtpUploadEvent event) {
            Iterator i = listeners.iterator();
            while (i.hasNext()) {
                FileTransferListener listener = (FileTransferListener)i.next();
                listener.upload(new FileTransferUploadEvent(event.getSource(),
                    event.getFilename(), event.getPath(), event.getSize(),
                    event.getTime()));
            }
        }

        @Override
        public void dataConnection(FtpDataConnectionEvent event) {
            // Not forwarded to FileTransferListeners.
        }

        @Override
        public void test(FtpTestEvent event) {
            // Not forwarded to FileTransferListeners.
        }
    }

    @Override
    public void abortDownloadThreads() {
        impl.abortDownloadThreads();
    }

    @Override
    public void abortUploadThreads() {
        impl.abortUploadThreads();
    }

    @Override
    public void downloadDir(String remoteDir, int retryLimit,
        boolean performChecksum, int threadCount)
        throws FileTransferException {
        try {
            impl.downloadDir(remoteDir, retryLimit, performChecksum,
                threadCount);
        } catch (FtpException ex) {
            // Prints the stack trace to System.err before wrapping. The other downloadDir
            // overloads wrap without printing.
            ex.printStackTrace();
            throw new FileTransferException(ex.getMessage(), ex.getException());
        }
    }

    @Override
    public Vector getRemoteFileList(String directory)
        throws FileTransferException {
        try {
            return impl.getRemoteFileList(directory);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    @Override
    public int getRecursiveDirectoryFileCount(String directory) {
        return impl.getRecursiveDirectoryFileCount(directory);
    }

    @Override
    public long getRecursiveDirectorySize(String directory) {
        return impl.getRecursiveDirectorySize(directory);
    }

    @Override
    public void uploadDir(File localDir, int retryLimit, boolean performChecksum, String extension, int threadCount) throws FileTransferException {
        try {
            impl.uploadDir(localDir, retryLimit, performChecksum, extension,
                threadCount);
        } catch (FtpException ex) {
            throw new FileTransferException(ex.getMessage(), ex.getException());
        }
    }

}
