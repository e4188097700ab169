/*
 * Downloads one remote file into a caller's stream by running scp in source mode and walking its
 * replies in a fixed order: ack, optional time message, ack, file message, ack, content, status,
 * final ack. With preserveTime the time message's modification time is kept for
 * getFileModificationTime; otherwise it stays zero. The output stream is closed by the download
 * step.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public final class DownloadFileRequest
  extends AbstractRequest {

  private static final String CMD = "scp -f ";

  private OutputStream output;
  private long fileModificationTime;

  public DownloadFileRequest(MessageFactory messageFactory) {
    super(messageFactory);
  }

  public OutputStream getOutput() {
    return output;
  }

  public void setOutput(OutputStream output) {
    Assert.notNull(output);
    this.output = output;
  }

  public long getFileModificationTime() {
    return fileModificationTime;
  }

  public boolean isValid() {
    return super.isValid() && (output != null);
  }

  public void execute(SshConnection connection)
    throws IOException {

    Assert.isValidState(isValid(), "incomplete request");
    ClientSession session = new ClientSession(connection, getCommandLine(CMD), messageFactory);
    // The remote name labels the listener callbacks.
    session.setFilename(remoteName);
    session.setDownloadingBufferSize(bufferSize);
    session.setListener(listener);
    try {
      session.sendMessage(STATUS_OK);
      Message message = session.receiveMessage();
      if(preserveTime) {
        if((message == null) || !TimeMessage.class.equals(message.getClass())) {
          // An error message in its place fails with the server's text.
          session.assertStatusOk(message);
          throw new IOException("unexpected server return");
        }
        fileModificationTime = ((TimeMessage)message).getModificationTime();
        session.sendMessage(STATUS_OK);
        message = session.receiveMessage();
      }

      // An error reply fails with the server's text through assertStatusOk; an ok reply, or null
      // at end of input, passes that check and fails with the generic message instead.
      if((message == null) || !FileMessage.class.equals(message.getClass())) {
        session.assertStatusOk(message);
        throw new IOException("unexpected server return");
      }
      session.sendMessage(STATUS_OK);
      session.download(output, ((FileMessage)message).getLength());
      // The peer's status after the content must be ok before the final ack is sent.
      session.assertStatusOk(session.receiveMessage());
      session.sendMessage(STATUS_OK);
    }
    finally {
      session.close();
    }
  }

}
