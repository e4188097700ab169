package com.elrorio.inet.scp;

import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

/**
 * Sends localFile to remotePath + remoteName with "scp -t"; with preserveTime its modification time
 * goes along.
 */
public final class UploadFileRequest
  extends AbstractRequest {

  private static final String CMD = "scp -t ";

  private File localFile;

  public UploadFileRequest(MessageFactory messageFactory) {
    super(messageFactory);
  }

  public void setLocalFile(File localFile) {
    Assert.isTrue((localFile != null) && localFile.isFile(), "bad file");
    this.localFile = localFile;
  }

  public boolean isValid() {
    return super.isValid() && (localFile != null);
  }

  public void execute(SshConnection connection)
    throws IOException {

    Assert.isValidState(isValid(), "incomplete request");
    ClientSession session = new ClientSession(connection, getCommandLine(CMD), messageFactory);
    session.setUploadingBufferSize(bufferSize);
    session.setListener(listener);
    try {
      // The server speaks first: its ok says it is ready to receive.
      session.assertStatusOk(session.receiveMessage());
      sendFile(localFile, remoteName, session);
    }
    finally {
      session.close();
    }
  }

}
