/*
 * Holds the settings every scp request shares (remote path and name, buffer size, time
 * preservation, listener) and the steps the requests reuse. A subclass builds its remote command
 * with getCommandLine, which quotes the remote target for the shell, and implements execute over
 * an SshConnection. For uploads, sendFile sends one file through a ClientSession, optionally
 * preceded by its time, and assertStatusOk checks the peer's reply after each step.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractRequest {

  /**
   * Shared by all requests as the acknowledgement message.
   */
  protected static final Message STATUS_OK = new OkMessage();
  protected static final String PRESERVE_TIME_OPT = "-p ";

  protected MessageFactory messageFactory;
  protected String remotePath;
  protected String remoteName;
  protected int bufferSize;
  protected boolean preserveTime;
  protected TransferListener listener;

  protected AbstractRequest(MessageFactory messageFactory) {
    Assert.notNull(messageFactory);
    this.messageFactory = messageFactory;
    // Starts adaptive, so ClientSession sizes its buffer from the channel's packet size unless
    // setBufferSize picks a positive size.
    this.bufferSize = ClientSession.ADAPTIVE_BUFFER_SIZE;
  }
  
  public MessageFactory getMessageFactory() {
    return messageFactory;
  } 

  public String getRemotePath() {
    return remotePath;
  }
  
  public void setRemotePath(String remotePath) {
    Assert.notNull(remotePath);
    this.remotePath = remotePath;
  }
  
  public String getRemoteName() {
    return remoteName;
  }
  
  public void setRemoteName(String remoteName) {
    Assert.isValidString(remoteName);
    this.remoteName = remoteName;
  }
  
  public int getBufferSize() {
    return bufferSize;
  }
  
  public void setBufferSize(int bufferSize) {
    // Only positive sizes or the adaptive value zero pass.
    Assert.isTrue((bufferSize > 0) 
      || (bufferSize == ClientSession.ADAPTIVE_BUFFER_SIZE), "bad size");
    
    this.bufferSize = bufferSize;
  }

  public boolean getPreserveTime() {
    return preserveTime;
  }
  
  public void setPreserveTime(boolean preserveTime) {
    this.preserveTime = preserveTime;
  }

  public TransferListener getListener() {
    return listener;
  }
  
  public void setListener(TransferListener listener) {
    Assert.notNull(listener);
    this.listener = listener;
  }

  public boolean isValid() {
    return (remotePath != null) && (remoteName != null) && (listener != null);
  }

  public abstract void execute(SshConnection connection) 
    throws IOException;

  /**
   * Joins remotePath and remoteName with no separator, so remotePath must already end with one
   * when it is needed; e.g. with preserveTime on, command "scp -f ", "/tmp/" and "a b" give "scp
   * -f -p '/tmp/a b'".
   */
  protected String getCommandLine(String command) {
    return command + (preserveTime ? PRESERVE_TIME_OPT : "")
                   + quoteArgument(remotePath + remoteName);
  }

  /**
   * Wraps the argument in single quotes for the remote shell; an embedded quote closes the
   * quoting, adds an escaped quote and reopens it, so it's becomes 'it'\''s'.
   */
  private static String quoteArgument(String arg) {
    StringBuffer buf = new StringBuffer(arg.length() + 2);
    buf.append('\'');
    for(int i = 0; i < arg.length(); i++) {
      char c = arg.charAt(i);
      if(c == '\'') {
        buf.append("'\\''");
      }
      else {
        buf.append(c);
      }
    }
    buf.append('\'');
    return buf.toString();
  }

  protected void sendFileTime(long time, ClientSession session) 
    throws IOException {

    if(preserveTime) {
      // The same file time fills both times the message carries, and the peer's status must be ok
      // before the file line is sent.
      session.assertStatusOk(session.sendRequest(new TimeMessage(time, time)));
    }
  }

  /**
   * Sends one local file under the given name: [T], C line, content, then the ok status. Each step
   * waits for the peer's status.
   */
  protected void sendFile(File file, String name, ClientSession session)
    throws IOException {

    sendFileTime(file.lastModified(), session);
    // Set before upload so the listener's progress and completion callbacks carry this name.
    session.setFilename(name);
    long length = file.length();
    session.assertStatusOk(session.sendRequest(new FileMessage(name, length)));
    InputStream in = new FileInputStream(file);
    try {
      session.upload(in, length);
    }
    finally {
      IOTools.close(in);
    }
    // Sent after the content to end the file; the peer's reply is checked like every earlier step.
    session.assertStatusOk(session.sendRequest(STATUS_OK));
  }

}
