/*
 * Uploads a whole local directory tree over an SSH connection: execute opens a ClientSession
 * running the recursive scp sink and waits for its first ok. sendDirectory then walks the tree
 * depth first, checking the server's status after each message, and the session is closed even
 * when a step fails.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.CdupMessage;
import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

/**
 * Sends the local tree localDir to remotePath + remoteName with "scp -t -r". Each directory goes as
 * [T] D, its files and subdirectories, then E.
 */
public final class UploadDirectoryRequest
  extends AbstractRequest {

  private static final String CMD = "scp -t -r ";

  private File localDir;

  public UploadDirectoryRequest(MessageFactory messageFactory) {
    super(messageFactory);
  }

  public void setLocalDir(File localDir) {
    Assert.isTrue((localDir != null) && (localDir.exists() && localDir.isDirectory()),
      "bad directory");

    this.localDir = localDir;
  }

  public boolean isValid() {
    return super.isValid() && (this.localDir != null);
  }

  public void execute(SshConnection connection)
    throws IOException {

    Assert.isValidState(isValid(), "incomplete request");
    ClientSession session = new ClientSession(connection, getCommandLine(CMD), messageFactory);
    session.setUploadingBufferSize(bufferSize);
    session.setListener(listener);
    try {
      session.assertStatusOk(session.receiveMessage());
      // The top directory takes remoteName, not the local directory's own name; nested entries
      // keep their local names.
      sendDirectory(localDir, remoteName, session);
    }
    finally {
      session.close();
    }
  }

  private void sendDirectory(File dir, String name, ClientSession session)
    throws IOException {

    // The directory's modification time is sent before its D message.
    sendFileTime(dir.lastModified(), session);
    session.assertStatusOk(session.sendRequest(new DirectoryMessage(name)));
    File[] files = dir.listFiles();
    for(int i = 0; i < files.length; i++) {
      // Entries that are neither a directory nor a regular file are skipped.
      if(files[i].isDirectory()) {
        sendDirectory(files[i], files[i].getName(), session);
      }
      else if(files[i].isFile()) {
        sendFile(files[i], files[i].getName(), session);
      }
    }
    // E is sent only after all children, so the server is back in the parent before the next
    // sibling arrives.
    session.assertStatusOk(session.sendRequest(new CdupMessage()));
  }

}
