package com.elrorio.inet.scp;

import com.elrorio.inet.scp.events.ScpEvent;
import com.elrorio.inet.scp.events.ScpEventListener;
import com.elrorio.inet.scp.events.ScpFileDownloadedEvent;
import com.elrorio.inet.scp.events.ScpFileUploadedEvent;
import com.elrorio.inet.scp.events.ScpTransferProgressEvent;
import com.elrorio.inet.ssh.AdaptiveSessionRequest;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.inet.ssh.SshStandaloneConnector;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 * SCP client: copies files and directory trees to and from an SSH server, and tells its listeners
 * of each file's progress and completion. Each transfer runs over its own SSH connection, which the
 * request closes when it ends.
 * <br>
 * Remote locations are given as a path and a name that are joined with no separator, so a
 * non-empty path ends with "/".
 */
public class Scp {

  private final SshConfiguration configuration;
  private final ConnectionParameters connectionParameters;
  private final User user;
  private final RequestFactory requestFactory = new RequestFactory();
  private final TransferListener transferListener = new TransferListenerImpl();
  private Vector listeners = new Vector();
  private boolean preserveTime;

  public Scp(SshConfiguration configuration, ConnectionParameters connectionParameters, User user) {
    Assert.notNull(configuration);
    Assert.notNull(connectionParameters);
    Assert.notNull(user);
    this.configuration = configuration;
    this.connectionParameters = new ConnectionParameters(connectionParameters);
    this.user = new User(user);
  }

  /**
   * Adds a listener; copy-on-write, so an event being delivered keeps its list.
   */
  public void addScpEventListener(ScpEventListener listener) {
    Assert.notNull(listener);
    Vector listeners = (Vector)this.listeners.clone();
    listeners.addElement(listener);
    synchronized(this) {
      this.listeners = listeners;
    }
  }

  /**
   * With preserveTime the modification times travel along with files and directories (scp -p).
   */
  public void setPreserveTime(boolean preserveTime) {
    this.preserveTime = preserveTime;
  }

  public void uploadFile(File localFile, String remotePath, String remoteName)
    throws IOException {

    UploadFileRequest request = requestFactory.getUploadFileRequest();
    request.setLocalFile(localFile);
    execute(request, remotePath, remoteName);
  }

  public void uploadDirectory(File localDir, String remotePath, String remoteName)
    throws IOException {

    UploadDirectoryRequest request = requestFactory.getUploadDirectoryRequest();
    request.setLocalDir(localDir);
    execute(request, remotePath, remoteName);
  }

  /**
   * Writes the remote file to localFile; with preserveTime it also takes the remote modification
   * time.
   */
  public void downloadFile(String remotePath, String remoteName, File localFile)
    throws IOException {

    DownloadFileRequest request = requestFactory.getDownloadFileRequest();
    OutputStream out = new FileOutputStream(localFile);
    try {
      request.setOutput(out);
      execute(request, remotePath, remoteName);
    }
    finally {
      IOTools.close(out);
    }
    if(preserveTime) {
      localFile.setLastModified(request.getFileModificationTime());
    }
  }

  /**
   * Builds the remote tree under localDir, as localDir/remoteName.
   */
  public void downloadDirectory(String remotePath, String remoteName, File localDir)
    throws IOException {

    DownloadDirectoryRequest request = requestFactory.getDownloadDirectoryRequest();
    request.setLocalDir(localDir);
    execute(request, remotePath, remoteName);
  }

  private void execute(AbstractRequest request, String remotePath, String remoteName)
    throws IOException {

    request.setRemotePath(remotePath);
    request.setRemoteName(remoteName);
    request.setPreserveTime(preserveTime);
    request.setListener(transferListener);
    SshStandaloneConnector connector = new SshStandaloneConnector(configuration,
      connectionParameters, user, new AdaptiveSessionRequest());
    request.execute((SshConnection)connector.openConnection());
  }

  private void fireEvent(ScpEvent event) {
    Iterator i = listeners.iterator();
    while(i.hasNext()) {
      event.accept((ScpEventListener)i.next());
    }
  }

  /**
   * Turns the sessions' callbacks into events of this Scp.
   */
  private class TransferListenerImpl implements TransferListener {

    public void dataUploaded(String file, long done, long size) {
      fireEvent(new ScpTransferProgressEvent(Scp.this, file, done, size, ScpTransferProgressEvent.UPLOAD));
    }

    public void dataDownloaded(String file, long done, long size) {
      fireEvent(new ScpTransferProgressEvent(Scp.this, file, done, size, ScpTransferProgressEvent.DOWNLOAD));
    }

    public void uploadCompleted(String file, long size, long time) {
      fireEvent(new ScpFileUploadedEvent(Scp.this, file, size, time));
    }

    public void downloadCompleted(String file, long size, long time) {
      fireEvent(new ScpFileDownloadedEvent(Scp.this, file, size, time));
    }

  }

}
