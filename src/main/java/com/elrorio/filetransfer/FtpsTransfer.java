package com.elrorio.filetransfer;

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
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.inet.ftps.FtpsCertificateVerifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Wraps the FTPS protocol engine to implement the <code>FileTransfer</code> model.
 *
 */
public class FtpsTransfer implements FileTransfer
{
    /**
     * A reference to the underlying implementation.
     */
    protected Ftps impl;

    /**
     * A listener that delegates FTP events into FileTransfer events.
     */
    protected FtpListener listenerImpl = new FtpConvertingListener();

    /* A set of listeners */
    private final transient Vector listeners = new Vector();

    /**
     * This is decided on each call to connect() or connect(boolean) and is not touched by
     * disconnect(). It therefore reflects the last server this object connected to, and it is
     * false before the first connect.
     */
    private boolean mlsdSupported = false;
    
    /**
     * This is stored only in this wrapper and never passed to the engine as a setting. It only
     * changes the argument getDirListing() without a filter passes to the engine, and only when
     * MLSD is not supported.
     */
    private boolean useExtendedDirectoryListing = false;

    /**
     * Instantiates the protocol object.
     *
     * @throws FileTransferException
     */
    public FtpsTransfer() throws FileTransferException
    {
        this.impl = new Ftps();

        // The listener field is initialized before any constructor body runs, so it is non-null
        // here. Registering it is what routes engine events to FileTransfer listeners, and every
        // constructor repeats this step.
        this.impl.addFtpListener(this.listenerImpl);
    }

    /**
     * Instantiates the protocol object with a default hostname, username, and
     * password.
     *
     * @param host
     * @param user
     * @param pwd
     *
     * @throws FileTransferException
     */
    public FtpsTransfer(String host, String user, String pwd)
        throws FileTransferException
    {
        this.impl = new Ftps(host, user, pwd);
        // The converting listener is registered the same way as in the no-argument constructor.
        this.impl.addFtpListener(this.listenerImpl);
    }

    /**
     * Instantiates the protocol object with a default hostname, username,
     * password and port.
     *
     * @param host
     * @param user
     * @param pwd
     * @param port
     *
     * @throws FileTransferException
     */
    public FtpsTransfer(String host, String user, String pwd, int port)
        throws FileTransferException
    {
        this.impl = new Ftps(host, user, pwd, port);
        this.impl.addFtpListener(this.listenerImpl);
    }

    /**
     * Instantiates the protocol object with a default hostname, username,
     * password and port.
     *
     * @param host
     * @param user
     * @param pwd
     * @param port
     *
     * @throws FileTransferException
     */
    public FtpsTransfer(String host, String user, String pwd, Integer port)
        throws FileTransferException
    {
        // A null port fails with NullPointerException on unboxing, before any engine is created.
        this(host, user, pwd, port.intValue());
    }

    /**
     * Instantiates the protocol object with a default hostname, username,
     * password, and local directory.
     *
     * @param host
     * @param user
     * @param pwd
     * @param localDirectory
     *
     * @throws FileTransferException
     */
    public FtpsTransfer(String host, String user, String pwd, File localDirectory)
        throws FileTransferException
    {
        // The converting listener is registered the same way as in the no-argument constructor.
        this.impl = new Ftps(host, user, pwd, localDirectory);
        this.impl.addFtpListener(this.listenerImpl);
    }

    /**
     * Sets the interface used to verify a certificate is valid.
     * @param listener the FtpsCertificateVerifier implementation you wish to use
     */
    public void addFtpsCertificateVerifier(FtpsCertificateVerifier listener) {
      // This forwards to the engine's setter on every call. No list of verifiers is kept in this
      // wrapper.
      this.impl.setFtpsCertificateVerifier(listener);
    }
    
    /**
     * Opens a connection to the default hostname and port, and automatically
     * logs in.
     *
     * @throws FileTransferException
     */
    public void connect() throws FileTransferException {
        // Connection failures are rethrown with the engine exception's nested exception as cause,
        // not the FtpException itself. Most methods below follow this same wrapping pattern.
        try {
            this.impl.connect();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
        
        // The MLSD check runs only after the connection is open. Any failure in it is swallowed
        // and leaves mlsdSupported false, so connect() still succeeds and listings fall back to
        // the non-MLSD paths. Servers announce MLSD as MLST in FEAT (RFC 3659).
        try {
          if (this.impl.isFeatureSupported("MLST")) {
            this.mlsdSupported = true;
          } else {
            this.mlsdSupported = false;
          }
        } catch (Exception ex) {
          this.mlsdSupported = false;
        }
    }

    /**
     * This method will send an unencrypted Clear Command, and revert the
     * connection back to using plain text.
     *
     * @throws FileTransferException
     */
    public void clearCommandChannel()
        throws FileTransferException
    {
        try {
            this.impl.clearCommandChannel();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    public void setCompression(boolean compression) {
		this.impl.setCompression(compression);
	}


    /**
     * Opens a connection to the hostname and port, and automatically
     * logs in if login = true.
     *
     * @throws FileTransferException
     */
    public void connect(boolean login) throws FileTransferException {
        // The feature check runs even when login is false. Unlike connect(), an FtpException
        // thrown by the check is not swallowed here. It surfaces as a FileTransferException
        // although the connection itself was opened.
        try {
            this.impl.connect(login);
            if (this.impl.isFeatureSupported("MLST")) {
              this.mlsdSupported = true;
            } else {
              this.mlsdSupported = false;
            }
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Logs in using the default username and password.
     *
     * @throws FileTransferException
     */
    public void login()
        throws FileTransferException
    {
        try {
            this.impl.login();
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }
    /**
     * Issue a command to the server
     *
     * @param command the command to issue
     *
     * @throws FileTransferException if the command fails.
     */
    public void issueCommand(String command) throws FileTransferException {
    	// Any exception, checked or unchecked, is wrapped here, not only FtpException.
    	try {
			this.impl.issueCommand(command);
		} catch (Exception e) {
			throw new FileTransferException(e);
		}
    }

    /**
     * Changes the password.
     *
     * @param oldPassword
     * @param newPassword
     *
     * @throws FileTransferException
     */
    public void changePassword(String oldPassword, String newPassword)
        throws FileTransferException
    {
        try {
            this.impl.changePassword(oldPassword, newPassword);
        } catch (FtpException fe) {
            throw new FileTransferException(fe.getMessage(), fe.getException());
        }
    }

    /**
     * Deletes the directory.
     *
     * @param name
     *
     * @throws FileTransferException
     */
    public void deleteDir(String name)
        throws FileTransferException
    {
        try {
            this.impl.deleteDir(name);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Delete a directory either using the remove directory command or deleting all files in a directory
     *
     * @param name a string representation of the directory you wish to delete
     * @param recursive whether or not you wish to delete all contents of a directory
     */
    public void deleteDir(String name, boolean recursive)
        throws FileTransferException
    {
        try {
            this.impl.deleteDir(name,  recursive);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Deletes the file.
     *
     * @param remoteFile
     *
     * @throws FileTransferException
     */
    public void deleteFile(String remoteFile)
        throws FileTransferException
    {
        try {
            this.impl.deleteFile(remoteFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Disconnects from the file server.
     *
     * @throws FileTransferException
     */
    public void disconnect()
        throws FileTransferException
    {
        // This catches every Exception and keeps it as the cause, so runtime failures during
        // disconnect also reach callers as FileTransferException.
        try {
            this.impl.disconnect();
        } catch (Exception fex) {
            throw new FileTransferException(fex.getMessage(), fex);
        }
    }

    /**
     * Downloads the file.
     *
     * @param out
     * @param remoteFile
     *
     * @throws FileTransferException
     */
    public void download(OutputStream out, String remoteFile)
        throws FileTransferException
    {
        try {
            this.impl.download(out, remoteFile, -1L);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Downloads the file to the same name in the local directory.
     *
     * @param remoteFile
     *
     * @return The file downloaded.
     *
     * @throws FileTransferException
     */
    public File download(String remoteFile)
        throws FileTransferException
    {
        try {
            return this.impl.download(remoteFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Downloads the file.
     *
     * @param localFile
     * @param remoteFile
     *
     * @return The file downloaded.
     *
     * @throws FileTransferException
     */
    public File download(String localFile, String remoteFile)
        throws FileTransferException
    {
        try {
            return this.impl.download(localFile, remoteFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Downloads the directory.
     *
     * @param remoteDir
     *
     * @throws FileTransferException
     */
    public void downloadDir(String remoteDir)
        throws FileTransferException
    {
        try {
            this.impl.downloadDir(remoteDir);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Downloads the files and optionally performs a checksum on them comparing with the local version
     *
     * @param remoteDir a remote directory
     * @param retryLimit number of times to try and download the file
     * @param performChecksum whether or not you want to perform a checksum
     *
     */
    public void downloadDir(String remoteDir, int retryLimit, boolean performChecksum) throws FileTransferException {
        try {
            this.impl.downloadDir(remoteDir, retryLimit,  performChecksum);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Gets the debug flag.
     *
     * @return true is enabled.
     */
    public boolean getDebug()
    {
        return this.impl.getDebug();
    }

    /**
     * Returns the debug print stream.
     *
     * @return The print stream.
     */
    public PrintStream getDebugStream()
    {
        return this.impl.getDebugStream();
    }

    /**
     * Gets the current remote directory.
     *
     * @return The remote directory.
     *
     * @throws FileTransferException
     */
    public String getDir()
        throws FileTransferException
    {
        try {
            return this.impl.getDir();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Every entry is copied into a new Vector before returning, so callers get
     * FileTransferRemoteFile objects rather than engine types. An empty enumeration yields an
     * empty Vector. A single unparsable date fails the whole listing with a FileTransferException
     * that wraps the ParseException.
     */
    private Vector createRemoteFileElements(Enumeration e) throws FileTransferException {
    	Vector results = new Vector();
    	try {
    		while (e.hasMoreElements()) {
                FtpFile file = (FtpFile)e.nextElement();        	
                FileTransferRemoteFile rf = new FileTransferRemoteFile();
                rf.setFilename(file.getFilename());
                rf.setDirectory(file.isDirectory());
                rf.setLink(file.isLink());
                rf.setFilesize(file.getFilesize());
                rf.setLinkTarget(file.getLinkTarget());
                // The date comes from whatever parser the engine holds at call time, not from the
                // FtpFile alone. That is why the MLSD listing paths install MLSDParser before
                // calling this method.
                Date fileDate = this.impl.getFtpFileParser().getDateTime(file);
                rf.setFileDate(fileDate);
                results.addElement(rf);
            }            
    		
    		return results;
    	} catch (ParseException ex) {
    		throw new FileTransferException(ex.getMessage(), ex);
    	}
    }
    /**
     * Gets the directory listing for the current working directory.
     *
     * @return The directory listing.
     *
     * @throws FileTransferException
     */
    public Enumeration getDirListing()
        throws FileTransferException
    {
        // The order of checks sets precedence. MLSD is used when the server advertised it at
        // connect time. Otherwise "-a" is used when extended listing is on. Otherwise a plain
        // listing is used.
        try {
        	Enumeration e = null;
        	FtpFileParser oldParser = null;
        	
          if (this.mlsdSupported) {
            e = this.impl.getMachineDirListing("");
            
            // The current parser is saved before MLSDParser is installed so it can be put back
            // afterwards. Machine listing entries need MLSDParser to yield their dates, while
            // other engine calls keep the parser they already had.
            oldParser = this.impl.getFtpFileParser();
            this.impl.setFtpFileParser(new MLSDParser());
          } else if (useExtendedDirectoryListing) {
              e = this.impl.getDirListing("-a");
          }else  {
            e = this.impl.getDirListing();
          }
        	
        	// This must run while MLSDParser is still installed, because it reads the parser from
        	// the engine for every entry's date.
        	Vector results;
        	try {
        	  results = createRemoteFileElements(e);
        	} finally {
            // oldParser is assigned only on the MLSD path, so the "-a" and plain listing paths
            // leave the engine's parser untouched.
            if (oldParser != null) {
              this.impl.setFtpFileParser(oldParser);
            }
        	}
    
        	// The enumeration walks the copied Vector, so it no longer depends on the engine once
        	// this method returns.
        	return results.elements();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Gets the directory listing for the current working directory
     * applying the filter.
     *
     * @param filter
     *
     * @return The filtered directory listing.
     *
     * @throws FileTransferException
     */
    public Enumeration getDirListing(String filter)
        throws FileTransferException
    {
        try {
          Enumeration e = null;
          FtpFileParser oldParser = null;

          // This uses the same parser swap and restore as getDirListing(). Without MLSD, the
          // filter goes to the engine's regex listing. The extended listing flag is never
          // consulted here.
          if (this.mlsdSupported) {
            e = this.impl.getMachineDirListing("", filter);

            oldParser = this.impl.getFtpFileParser();
            this.impl.setFtpFileParser(new MLSDParser());
            } else  {
              e = this.impl.getDirListingRegex(filter);
            }

            Vector results;
            try {
              results = createRemoteFileElements(e);
            } finally {
              if (oldParser != null) {
                this.impl.setFtpFileParser(oldParser);
              }
            }

            return results.elements();

        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Gets the directory listing for the current directory.
     *
     * @return The directory listing.
     *
     * @throws FileTransferException
     */
    public String getDirListingAsString()
        throws FileTransferException
    {
        try {
            return this.impl.getDirListingAsString();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Gets the directory listing applying the filter for the current directory.
     *
     * @param filter
     *
     * @return The directory listing.
     *
     * @throws FileTransferException
     */
    public String getDirListingAsString(String filter)
        throws FileTransferException
    {
        try {
            return this.impl.getDirListingAsString(filter);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Gets the file size for the specified file.
     *
     * @param remoteFile
     *
     * @return The file size.
     *
     * @throws FileTransferException
     */
    public long getFilesize(String remoteFile)
        throws FileTransferException
    {
        try {
            return this.impl.getFilesize(remoteFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Gets the timestamp for the specified file.
     *
     * @param remoteFile
     *
     * @return The file timestamp.
     *
     * @throws FileTransferException
     */
    public Date getFileTimestamp(String remoteFile)
        throws FileTransferException
    {
        try {
            return this.impl.getFileTimestamp(remoteFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }
    
    /**
     * Set the timestamp for the specified file.
     *
     * @param remoteFile
     * @param dateFile
     *
     * @throws FileTransferException
     */
    public void setFileTimestamp(String remoteFile,Date dateFile)
        throws FileTransferException
    {
        try {
            this.impl.setFileTimestamp(remoteFile, dateFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Gets the fully qualified hostname that this object is connected to.
     *
     * @return The hostname.
     */
    public String getHostname()
    {
        return this.impl.getHostname();
    }

    /**
     * Gets the local directory.
     *
     * @return The local directory.
     */
    public File getLocalDir()
    {
        return this.impl.getLocalDir();
    }

    /**
     * Gets the directory listing for the current local directory.
     *
     * @return The directory listing.
     */
    public Enumeration getLocalDirListing()
    {
        return this.impl.getLocalDirListing();
    }

    /**
     * Gets the current transfer mode.
     *
     * @return The transfer mode.
     */
    public int getMode()
    {
        return this.impl.getMode();
    }

    /**
     * Gets the name listing for the current working directory
     *
     * @return The directory listing.
     *
     * @throws FileTransferException
     */
    public Enumeration getNameListing()
        throws FileTransferException
    {
        try {
            // Unlike getDirListing(), the engine's enumeration is returned as is. Its entries are
            // not converted into FileTransferRemoteFile objects.
            return this.impl.getNameListing();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Gets the name listing for the current working directory
     * applying the filter.
     *
     * @param filter
     *
     * @return The filtered directory listing.
     *
     * @throws FileTransferException
     */
    public Enumeration getNameListing(String filter)
        throws FileTransferException
    {
        try {
            return this.impl.getNameListing(filter);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Gets the passive flag.
     *
     * @return true if enabled.
     */
    public boolean getPassive()
    {
        return this.impl.getPassive();
    }

    /**
     * Gets the password.
     *
     * @return The password.
     */
    public String getPassword()
    {
        return this.impl.getPassword();
    }

    /**
     * Gets the server port.
     *
     * @return The port.
     */
    public int getPort()
    {
        return this.impl.getPort();
    }

    /**
     * Gets the timeout.
     *
     * @return The timeout.
     */
    public long getTimeout()
    {
        return this.impl.getTimeout();
    }

    /**
     * Gets the username.
     *
     * @return The username.
     */
    public String getUsername()
    {
        return this.impl.getUsername();
    }

    /**
     * Interrupts any upload/download taking place.
     */
    public void interrupt()
    {
        this.impl.interrupt();
    }

    /**
     * Checks whether the file transfer was interrupted.
     *
     * @return true if it was interrupted.
     */
    public boolean interrupted()
    {
        return this.impl.interrupted();
    }

    /**
     * Checks the connection status.
     *
     * @return true if connected.
     */
    public boolean isConnected()
    {
        return this.impl.isConnected();
    }

    /**
     * Makes a new directory.
     *
     * @param name
     *
     * @throws FileTransferException
     */
    public void makeDir(String name)
        throws FileTransferException
    {
        try {
            this.impl.makeDir(name);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }
    
    /**
     * Makes a nested directory.
     *
     * @param name
     *
     * @throws FileTransferException
     */
    public void makeDirRecursive(String name)
        throws FileTransferException
    {
        try {
            this.impl.makeDirRecursive(name);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Multiple delete.
     *
     * @param filter
     *
     * @throws FileTransferException
     */
    public void mdelete(String filter)
        throws FileTransferException
    {
        try {
            this.impl.mdelete(filter);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Makes a new local directory.
     *
     * @param name
     *
     * @return The new directory.
     */
    public File makeLocalDir(String name)
    {
        return this.impl.makeLocalDir(name);
    }

    /**
     * Multiple file download.
     *
     * @param fileNames
     *
     * @throws FileTransferException
     */
    public void mdownload(Enumeration fileNames)
        throws FileTransferException
    {
        try {
            this.impl.mdownload(fileNames);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Multiple file download.
     *
     * @param filter
     *
     * @throws FileTransferException
     */
    public void mdownload(String filter)
        throws FileTransferException
    {
        try {
            this.impl.mdownload(filter);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Multiple file upload.
     *
     * @param fileNames
     *
     * @throws FileTransferException
     */
    public void mupload(Enumeration fileNames)
        throws FileTransferException
    {
        try {
            this.impl.mupload(fileNames);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Multiple file upload.
     *
     * @param filter
     *
     * @throws FileTransferException
     */
    public void mupload(String filter)
        throws FileTransferException
    {
        try {
            this.impl.mupload(filter);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Renames the file.
     *
     * @param remoteFile
     * @param newFile
     *
     * @throws FileTransferException
     */
    public void renameFile(String remoteFile, String newFile)
        throws FileTransferException
    {
        try {
            this.impl.renameFile(remoteFile, newFile);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Resets pending operations.
     */
    public void reset()
    {
        this.impl.reset();
    }

    /**
     * Resumes the download from the offset specified.
     *
     * @param remoteFile
     * @param offset
     *
     * @throws FileTransferException
     */
    public void resumeDownload(String remoteFile, long offset)
        throws FileTransferException
    {
        try {
            this.impl.resumeDownload(remoteFile, offset);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Resumes the download from the offset specified.
     *
     * @param localFile
     * @param remoteFile
     * @param offset
     *
     * @throws FileTransferException
     */
    public void resumeDownload(String localFile, String remoteFile, long offset)
        throws FileTransferException
    {
        try {
            this.impl.resumeDownload(localFile, remoteFile, offset);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Resumes the upload from the offset specified.
     *
     * @param file
     * @param offset
     *
     * @throws FileTransferException
     */
    public void resumeUpload(File file, long offset)
        throws FileTransferException
    {
        try {
            this.impl.resumeUpload(file, offset);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Resumes the upload from the offset specified.
     *
     * @param file
     * @param offset
     *
     * @throws FileTransferException
     */
    public void resumeUpload(String file, long offset)
        throws FileTransferException
    {
        try {
            this.impl.resumeUpload(file, offset);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Sets the transfer mode to ASCII.
     *
     * @throws FileTransferException
     */
    public void setAscii()
        throws FileTransferException
    {
        try {
            this.impl.setAscii();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Enables or disables automatic detection of the transfer mode.
     *
     * @param auto
     *
     * @throws FileTransferException
     */
    public void setAuto(boolean auto)
        throws FileTransferException
    {
        try {
            this.impl.setAuto(auto);
        } catch (FtpException ex) {
            // Unlike setAscii and setBinary, this keeps the FtpException itself as the cause.
            throw new FileTransferException(ex.getMessage(), ex);
        }
    }

    /**
     * Sets the transfer mode to binary.
     *
     * @throws FileTransferException
     */
    public void setBinary()
        throws FileTransferException
    {
        try {
            this.impl.setBinary();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Sets the debug flag.  Use this to enable or disable logging.
     *
     * @param debug
     */
    public void setDebug(boolean debug)
    {
        this.impl.setDebug(debug);
    }

    /**
     * Sets the debug print stream.  If debug is enabled, debug information
     * will be written to the print stream.
     *
     * @param ps
     */
    public void setDebugStream(PrintStream ps)
    {
        this.impl.setDebugStream(ps);
    }

    /**
     * Changes the current remote directory.
     *
     * @param name
     *
     * @throws FileTransferException
     */
    public void setDir(String name)
        throws FileTransferException
    {
        try {
            this.impl.setDir(name);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Changes to the parent remote directory.
     *
     * @throws FileTransferException
     */
    public void setDirUp()
        throws FileTransferException
    {
        try {
            this.impl.setDirUp();
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }
    
    /**
     * The flag is passed straight to the engine. This wrapper neither stores nor reads it.
     */
    public void setErrorOnSizeCommand(boolean error) {
    	this.impl.setErrorOnSizeCommand(error);
    }
    
    public boolean getErrorOnSizeCommand() {
    	return this.impl.getErrorOnSizeCommand();
    }

    /**
     * Sets the fully qualified hostname of the server to connect to.
     *
     * @param host
     */
    public void setHostname(String host)
    {
        this.impl.setHostname(host);
    }

    public void setPort(int port) {
    	this.impl.setPort(port);
    }
    
    /**
     * Sets the local directory.
     *
     * @param dir
     */
    public void setLocalDir(File dir)
    {
        this.impl.setLocalDir(dir);
    }

    /**
     * Sets the passive flag.
     *
     * @param passive
     */
    public void setPassive(boolean passive)
    {
        this.impl.setPassive(passive);
    }
    
    /**
     * Sets the NAT address.
     */
    public void setNATAddress(String ipAddress) throws FileTransferException {
    	try {
			this.impl.setNATAddress(ipAddress);
		} catch (FtpException e) {
			// Only the message is carried over; no cause is attached.
			throw new FileTransferException(e.getMessage());
		}
    }

    /**
     * Sets the password for the username set with setUsername().
     *
     * @param password
     */
    public void setPassword(String password)
    {
        this.impl.setPassword(password);
    }

    /**
     * Sets a KeyStore object that contains certificates that will
     * be offered to the server during client authentication.
     */
    public void setClientCertificates(KeyStore keystore, String password) throws FileTransferException {
      // The client and server certificate setters keep the FtpException itself as the cause rather
      // than its nested exception.
      try {
        this.impl.setClientCertificates(keystore, password);
      } catch (FtpException fe) {
          throw new FileTransferException(fe.getMessage(), fe);
      }
    }

    /**
     * Opens the specified file as a KeyStore object that contains
     * certificates that will be offered to the server during client
     * authentication.
     */
    public void setClientCertificates(String filename, String password)
        throws FileTransferException
    {
      try {
        this.impl.setClientCertificates(filename, password);
      } catch (FtpException fe) {
          throw new FileTransferException(fe.getMessage(), fe);
      }
    }

    /**
     * Opens the specified file as a KeyStore object (based on the
     * specified type) that contains certificates that will be offered
     * to the server during client authentication.
     */
    public void setClientCertificates(String filename, String password, String storetype)
        throws FileTransferException
    {
      try {
        this.impl.setClientCertificates(filename, password, storetype);
      } catch (FtpException fe) {
          throw new FileTransferException(fe.getMessage(), fe);
      }
    }

     /**
       * Sets the server certificates used to authenticate the server when using FTPS.
       * The keyStore object should contain at least one trusted CA entry.
       */
      public void setServerCertificates(KeyStore keystore)
          throws FileTransferException {

         try {
       this.impl.setServerCertificates(keystore);
     } catch (FtpException fe) {
         throw new FileTransferException(fe.getMessage(), fe);
     }

      }

     /**
      * Opens the specified file as a KeyStore object that is used to
      * authenticate the server when using FTPS.  The keyStore object
      * should contain at least one trusted CA entry.
      */
      public void setServerCertificates(String filename, String password)
          throws FileTransferException {

   try {
       this.impl.setServerCertificates(filename, password);
   } catch (FtpException fe) {
       throw new FileTransferException(fe.getMessage(), fe);
   }
      }

     /**
      * Opens the specified file as a KeyStore object (based on the specified
      * storetype) that is used to authenticate the server when using FTPS.
      * The keyStore object should contain at least one trusted CA entry.
      */
      public void setServerCertificates(String filename, String password, String storetype)
          throws FileTransferException {

   try {
       this.impl.setServerCertificates(filename, password, storetype);
   } catch (FtpException fe) {
       throw new FileTransferException(fe.getMessage(), fe);
   }

      }

    /**
     * Sets the timeout.
     *
     * @param timeout
     */
    public void setTimeout(long timeout)
    {
        // The engine takes an int, so the cast narrows the value. A timeout above
        // Integer.MAX_VALUE keeps only its low 32 bits and can come out negative; for example,
        // 2147483648L becomes -2147483648.
        this.impl.setTimeout((int) timeout);
    }

    /**
     * Sets the username for use when connect() is called.
     *
     * @param username
     */
    public void setUsername(String username)
    {
        this.impl.setUsername(username);
    }
    
    /**
     * Sets the use epsv flag.
     */
    public synchronized void setUseEPSV(boolean useEPSV)
    {
        // Synchronized on this wrapper. The value itself is held by the engine, not here.
        this.impl.setUseEPSV(useEPSV);
    }

    /**
     * Sets the use extended directory listing flag
     *
     * @param useExtendedDirectoryListing
     */
    public synchronized void setUseExtendedDirectoryListing(boolean useExtendedDirectoryListing)
    {
		// getDirListing() reads this on its next call. Listings already returned are unaffected
		// because they are copied.
		this.useExtendedDirectoryListing = useExtendedDirectoryListing;
    }
    
    /**
     * Gets the use epsv flag.
     */
    public synchronized boolean getUseEPSV() {
        return this.impl.getUseEPSV();
    }
    
    /**
     * Sets whether the client sends a command before establishing the
     * protected channel.
     */
    public void setConnectBeforeCommand(boolean before) {
      this.impl.setConnectBeforeCommand(before);
    }

    /**
     * Sets the encoding used for data sent and received over the wire.
     * 
     * @param encoding
     */
    public synchronized void setWireEncoding(String encoding) {
      // Synchronized on this wrapper. The encoding is held by the engine and applies to later
      // transfers made through it.
      impl.setWireEncoding(encoding);
    }

   /**
     * Gets the wire encoding.
     */
    public synchronized String getWireEncoding()
    {
        return this.impl.getWireEncoding();
    }

    /**
     * This is declared to throw FtpException directly, so callers catch the engine's exception
     * type here rather than FileTransferException.
     */
    public String getRemoteFileChecksum(String remoteFile) throws FtpException {
    	return this.impl.getRemoteFileChecksum(remoteFile);
    }
    
    /**
     * Like getRemoteFileChecksum, this lets FtpException reach the caller unwrapped.
     */
    public String getLocalChecksum(File localFile) throws FtpException {
    	return this.impl.getLocalChecksum(localFile);
    }
    /**
     * Uploads the data specified as a byte array.
     *
     * @param data
     * @param name
     *
     * @throws FileTransferException
     */
    public void upload(byte[] data, String name)
        throws FileTransferException
    {
        try {
            this.impl.upload(data, name);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Uploads the data specified as a byte array.
     *
     * @param data
     * @param name
     * @param append
     *
     * @throws FileTransferException
     */
    public void upload(byte[] data, String name, boolean append)
        throws FileTransferException
    {
        try {
            this.impl.upload(data, name, append);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Uploads the specified file.
     *
     * @param file
     *
     * @throws FileTransferException
     */
    public void upload(File file)
        throws FileTransferException
    {
        try {
            this.impl.upload(file);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Uploads the specified file.
     *
     * @param file
     * @param append
     *
     * @throws FileTransferException
     */
    public void upload(File file, boolean append)
        throws FileTransferException
    {
        try {
            this.impl.upload(file, append);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Uploads the specified file using the given extension.
     *
     * @param extension
     * @param file
     *
     * @throws FileTransferException
     */
    public void upload(String extension, File file)
        throws FileTransferException
    {
        try {
            this.impl.upload(extension, file);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Uploads a file with a new name.
     *
     * @param file
     * @param remoteName
     *
     * @throws FileTransferException
     */
    public void upload(File file, String remoteName)
        throws FileTransferException
    {
        try {
            this.impl.upload(file, remoteName);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Uploads a file with a new name.
     *
     * @param file
     * @param remoteName
     * @param append
     *
     * @throws FileTransferException
     */
    public void upload(File file, String remoteName, boolean append)
        throws FileTransferException
    {
        try {
            this.impl.upload(file, remoteName, append);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Uploads the named file.
     *
     * @param name
     *
     * @throws FileTransferException
     */
    public void upload(String name)
        throws FileTransferException
    {
        try {
            this.impl.upload(name);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Uploads the named file.
     *
     * @param name
     * @param append
     *
     * @throws FileTransferException
     */
    public void upload(String name, boolean append)
        throws FileTransferException
    {
        try {
            this.impl.upload(name, append);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Uploads a file with a new name.
     *
     * @param name
     * @param remoteName
     *
     * @throws FileTransferException
     */
    public void upload(String name, String remoteName)
        throws FileTransferException
    {
        try {
            this.impl.upload(name, remoteName);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Uploads a file with a new name.
     *
     * @param name
     * @param remoteName
     * @param append
     *
     * @throws FileTransferException
     */
    public void upload(String name, String remoteName, boolean append)
        throws FileTransferException
    {
        try {
            this.impl.upload(name, remoteName, append);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * This returns the name the engine reports for the stored file. On failure only the message is
     * carried over and no cause is attached, as in the other uploadUnique overloads.
     */
    public String uploadUnique(String fileName) throws FileTransferException {
    	try {
			return this.impl.uploadUnique(fileName);
		} catch (FtpException e) {
			throw new FileTransferException(e.getMessage());
		}
    }
    
    public String uploadUnique(File file) throws FileTransferException {
    	try {
			return this.impl.uploadUnique(file);
		} catch (FtpException e) {
			throw new FileTransferException(e.getMessage());
		}
    }

    public String uploadUnique(InputStream in, String fileName) throws FileTransferException {
    	try {
			return this.impl.uploadUnique(in, fileName);
		} catch (FtpException e) {
			throw new FileTransferException(e.getMessage());
		}
    }

    /**
     * Uploads the specified directory.
     *
     * @param localDir
     *
     * @throws FileTransferException
     */
    public void uploadDir(File localDir)
        throws FileTransferException
    {
        try {
            this.impl.uploadDir(localDir);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Uploads the specified directory of the specifed extension.
     *
     * @param localDir
     * @param extension
     *
     * @throws FileTransferException
     */
    public void uploadDir(File localDir, String extension)
        throws FileTransferException
    {
        try {
            this.impl.uploadDir(localDir, extension);
        } catch (FtpException fex) {
            throw new FileTransferException(fex.getMessage(), fex.getException());
        }
    }

    /**
     * Uploads the files with the ability to validate checksums and
     * retry each file based on retry limit
     *
     *
     * @param localDir a reference to the local folder with desired files to upload
     * @param retryLimit number of times to retry each upload
     * @param performChecksum whether or not you wish to perform checksum comparisons
     * @param extension a reference to a local extension
     *
     * @throws FileTransferException
     */
    public void uploadDir(File localDir, int retryLimit, boolean performChecksum, String extension )
                    throws FileTransferException {
        try {
            this.impl.uploadDir(localDir, retryLimit, performChecksum, extension);
        } catch (FtpException ex) {
            throw new FileTransferException(ex.getMessage(), ex.getException());
        }
    }

    /* Add a listener */
    public void addFileTransferListener(FileTransferListener listener)
    {
        // Vector accepts null and duplicates. A listener added twice receives every event twice.
        listeners.addElement(listener);
    }

    /* Remove a listener */
    public void removeFileTransferListener(FileTransferListener listener)
    {
        // removeElement removes only the first matching entry, so a listener added twice needs two
        // removals to stop receiving events.
        listeners.removeElement(listener);
    }

    public InputStream getInputStream(String remoteFile, long pos)
        throws FileTransferException
    {
        try {
            // An IOException from opening the stream is wrapped with itself as the cause.
            return this.impl.getInputStream(remoteFile, pos);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * This returns the live engine, not a copy. Changes made through it, such as removing
     * listenerImpl or replacing the file parser, take effect for this wrapper as well.
     */
    public Object getImplementation()
    {
        return this.impl;
    }

    public OutputStream getOutputStream(String fileName, long off, boolean append)
        throws FileTransferException
    {
        try {
            // An IOException from opening the stream is wrapped with itself as the cause, as in
            // getInputStream.
            return this.impl.getOutputStream(fileName, off, append);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setBlockTransferSize(int blocksize) {
        this.impl.setBlockTransferSize(blocksize);
    }

    public int getBlockTransferSize() {
        return this.impl.getBlockTransferSize();
    }

    public void setShutdownCCC(boolean shutdownCCC) {
        this.impl.setShutdownCCC(shutdownCCC);
    }

    public boolean getShutdownCCC() {
        return this.impl.getShutdownCCC();
    }

    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.impl.setProxyAuthentication(proxyUsername, proxyPassword);
    }

    public void setProxyHost(String proxyHostname, int proxyPort) {
        this.impl.setProxyHost(proxyHostname, proxyPort);
    }

    public void setProxyType(String proxyType) {
        this.impl.setProxyType(proxyType);
    }

    public void clearProxySettings() {
        this.impl.clearProxySettings();
    }

    /**
     * Any exception, including an unchecked one, is wrapped. Unlike connect(), a failing check is
     * reported rather than treated as unsupported.
     */
    public boolean isFeatureSupported(String command) throws FileTransferException {
    	try {
			return this.impl.isFeatureSupported(command);
		} catch (Exception e) {
			throw new FileTransferException(e);
		}
    }
    
    /**
     * Every exception from the engine's checksum is wrapped, with the original exception kept as
     * the cause.
     */
    public void checksum(File localFile, String remoteFile) throws FileTransferException {
    	try {
			this.impl.checksum(localFile, remoteFile);
		} catch (Exception e) {
			throw new FileTransferException(e);
		}
    }

    /**
     * Listener that delegates/converts events from lower level protocol 
     *
     */
    protected class FtpConvertingListener
        implements FtpListener
    {
        /**
         * Each handler walks the shared listener Vector and builds a new FileTransfer event per
         * listener, so listeners never share an event object. Vector's iterator is fail-fast: a
         * listener that adds or removes listeners from inside a callback ends the loop with
         * ConcurrentModificationException.
         */
        public void changeDir(FtpChangeDirEvent evt)
        {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                FileTransferListener ftl = (FileTransferListener) iterator.next();

                // Null entries can be present because addFileTransferListener accepts null, so
                // they are skipped here. The same check repeats in every handler.
                if (ftl != null) {
                    ftl.changeDir(new FileTransferChangeDirEvent(evt.getSource(), evt.getDirectory()));
                }
            }
        }

        public void deleteFile(FtpDeleteFileEvent evt)
        {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                FileTransferListener ftl = (FileTransferListener) iterator.next();

                if (ftl != null) {
                    ftl.deleteFile(new FileTransferDeleteFileEvent(evt.getSource(), evt.getFile(), evt.getPath()));
                }
            }
        }

        public void deleteDir(FtpDeleteDirEvent evt)
        {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                FileTransferListener ftl = (FileTransferListener) iterator.next();

                if (ftl != null) {
                    ftl.deleteDir(new FileTransferDeleteDirEvent(evt.getSource(), evt.getDirectory(), evt.getPath()));
                }
            }
        }

        public void renameFile(FtpRenameFileEvent evt)
        {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                FileTransferListener ftl = (FileTransferListener) iterator.next();

                if (ftl != null) {
                    ftl.renameFile(new FileTransferRenameFileEvent(evt.getSource(), evt.getOldName(), evt.getNewName(), evt.getPath()));
                }
            }
        }

        public void createDir(FtpCreateDirEvent evt)
        {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                FileTransferListener ftl = (FileTransferListener) iterator.next();

                if (ftl != null) {
                    ftl.createDir(new FileTransferCreateDirEvent(evt.getSource(), evt.getDirectory(), evt.getPath()));
                }
            }
        }

        public void commandSent(FtpCommandEvent evt)
        {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                FileTransferListener ftl = (FileTransferListener) iterator.next();

                if (ftl != null) {
                    ftl.commandSent(new FileTransferCommandEvent(evt.getSource(), evt.getCommand()));
                }
            }
        }

        public void connected(FtpConnectedEvent evt)
        {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                FileTransferListener ftl = (FileTransferListener) iterator.next();

                if (ftl != null) {
                    ftl.connected(new FileTransferConnectedEvent(evt.getSource(), evt.getHostname()));
                }
            }
        }

        /**
         * This event is not forwarded, so FileTransfer listeners receive nothing from this wrapper
         * when the connection is lost.
         */
        public void connectionLost(FtpConnectionLostEvent evt)
        {
        }

        public void disconnected(FtpDisconnectedEvent evt)
        {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                FileTransferListener ftl = (FileTransferListener) iterator.next();

                if (ftl != null) {
                    ftl.disconnected(new FileTransferDisconnectedEvent(evt.getSource(), evt.getHostname()));
                }
            }
        }

        public void download(FtpDownloadEvent evt)
        {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                FileTransferListener ftl = (FileTransferListener) iterator.next();

                if (ftl != null) {
                    ftl.download(new FileTransferDownloadEvent(evt.getSource(), evt.getFilename(), evt.getPath(),
                                                               evt.getSize(), evt.getTime()));
                }
            }
        }

        /**
         * Listing events are not forwarded to FileTransfer listeners.
         */
        public void listing(FtpListingEvent evt)
        {
        }

        public void progress(FtpProgressEvent evt)
        {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                FileTransferListener ftl = (FileTransferListener) iterator.next();

                if (ftl != null) {
                    // The engine event's absolute path becomes the path of the FileTransfer event.
                    // Mode and the three byte counts are passed in the same order they are read.
                    ftl.progress(new FileTransferProgressEvent(evt.getSource(), evt.getFilename(), evt.getAbsolutePath(),
                                                               evt.getMode(), evt.getBytes(), evt.getReadBytes(),
                                                               evt.getTotalBytes()));
                }
            }
        }

        public void responseReceived(FtpResponseEvent evt)
        {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                FileTransferListener ftl = (FileTransferListener) iterator.next();

                if (ftl != null) {
                    ftl.responseReceived(new FileTransferResponseEvent(evt.getSource(), evt.getResponse()));
                }
            }
        }

        public void upload(FtpUploadEvent evt)
        {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                FileTransferListener ftl = (FileTransferListener) iterator.next();

                if (ftl != null) {
                    ftl.upload(new FileTransferUploadEvent(evt.getSource(), evt.getFilename(), evt.getPath(),
                                                           evt.getSize(), evt.getTime()));
                }
            }
        }

		/**
		 * Data connection and test events are dropped. FileTransfer listeners have no counterpart
		 * for them here.
		 */
		public void dataConnection(FtpDataConnectionEvent event) {}

		public void test(FtpTestEvent event) {}
    }

	public void abortDownloadThreads() {
		this.impl.abortDownloadThreads();
	}

	public void abortUploadThreads() {
		this.impl.abortUploadThreads();
	}

	public void downloadDir(String remoteDir, int retryLimit, boolean performChecksum, int threadCount) throws FileTransferException {
		try {
			// The FtpException itself becomes the cause, and its stack trace is printed before
			// rethrowing.
			this.impl.downloadDir(remoteDir, retryLimit, performChecksum, threadCount);
		} catch (FtpException e) {
			e.printStackTrace();
			throw new FileTransferException(e.getMessage(), e);
		}
	}

	public Vector getRemoteFileList(String directory) throws FileTransferException {
		try {
			return this.impl.getRemoteFileList(directory);
		} catch (FtpException e) {
			throw new FileTransferException(e.getMessage(), e);
		}
	}

	/**
	 * There is no try block here, so only unchecked exceptions from the engine can reach the
	 * caller.
	 */
	public int getRecursiveDirectoryFileCount(String directory) {
		return this.impl.getRecursiveDirectoryFileCount(directory);
	}

	/**
	 * There is no try block here, so only unchecked exceptions from the engine can reach the
	 * caller.
	 */
	public long getRecursiveDirectorySize(String directory) {
		return this.impl.getRecursiveDirectorySize(directory);
	}

	
	/**
	 * Unlike the four-argument uploadDir, this keeps the FtpException itself as the cause.
	 */
	public void uploadDir(File localDir, int retryLimit, boolean performChecksum, String extension, int threadCount) throws FileTransferException {
		try {
			this.impl.uploadDir(localDir, retryLimit, performChecksum, extension, threadCount);
		} catch (FtpException e) {
			throw new FileTransferException(e.getMessage(), e);
		}
		
	}

	
}
