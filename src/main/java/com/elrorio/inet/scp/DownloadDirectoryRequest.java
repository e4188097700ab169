/*
 * Downloads a remote directory tree into a local directory by running recursive scp in source mode
 * and letting message handlers act on what arrives. After the opening ack, each received message
 * goes to the handler registered for its class, which works on the shared ClientSession, until the
 * input ends; the session is closed on every path.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.handlers.MessageHandler;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

public final class DownloadDirectoryRequest
  extends AbstractRequest {

  private static final String CMD = "scp -f -r ";

  private HandlerFactory handlerFactory;
  private File localDir;

  public DownloadDirectoryRequest(MessageFactory messageFactory, HandlerFactory handlerFactory) {
    super(messageFactory);
    Assert.notNull(handlerFactory);
    this.handlerFactory = handlerFactory;
  }

  public HandlerFactory getHandlersFactory() {
    return handlerFactory;
  }

  public File getLocalDir() {
    return localDir;
  }

  public void setLocalDir(File localDir) {
    Assert.isTrue((localDir != null) && (localDir.exists() && localDir.isDirectory()),
      "bad directory");

    this.localDir = localDir;
  }

  /**
   * A local target directory is required besides the common settings.
   */
  public boolean isValid() {
    return super.isValid() && (this.localDir != null);
  }

  public void execute(SshConnection connection)
    throws IOException {

    Assert.isValidState(isValid(), "incomplete request");
    ClientSession session = new ClientSession(connection, getCommandLine(CMD), messageFactory);
    session.setCurrentDir(localDir);
    session.setDownloadingBufferSize(bufferSize);
    session.setListener(listener);
    try {
      // This ack starts the peer sending.
      session.sendMessage(STATUS_OK);
      Message message;
      while((message = session.receiveMessage()) != null) {
        MessageHandler handler = handlerFactory.getHandler(message);
        // Messages with no registered handler are skipped without any reply.
        if(handler != null) {
          handler.handleMessage(message, session);
        }
      }
    }
    finally {
      session.close();
    }
  }

}
