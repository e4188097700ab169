/*
 * Runs one remote scp command over an SSH session channel and carries the state of a transfer: the
 * local current directory, the name of the file in progress, a pending file time and a stack of
 * directory times. Requests and message handlers work through it: sendMessage and receiveMessage
 * encode and decode protocol messages with the MessageFactory, sendRequest pairs them, and
 * assertStatusOk turns a reply into an exception unless it is ok. upload and download copy exactly
 * a given number of bytes between a stream and the channel, sizing their buffer from the channel's
 * packet sizes when adaptive, and report progress to an optional listener.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.ErrorMessage;
import com.elrorio.inet.scp.messages.FatalErrorMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.Assert;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

public final class ClientSession {

  /**
   * Zero selects a buffer sized from the channel's packet size rather than a fixed size.
   */
  public static final int ADAPTIVE_BUFFER_SIZE = 0;
  public static final File DEFAULT_DIR = new File(".");
  private SshConnection connection;
  private MessageFactory messageFactory;
  private File currentDir;
  private String filename;
  private TimeMessage fileTime;
  /**
   * Times of the directories entered and not yet left, innermost on top; null where none came.
   */
  private Stack dirTimes = new Stack();
  private int uploadingBufferSize;
  private int downloadingBufferSize;
  private TransferListener listener;

  public ClientSession(SshConnection connection, String command, 
                       MessageFactory messageFactory) 
      throws IOException {

    Assert.notNull(connection);
    Assert.notNull(command);
    Assert.notNull(messageFactory);
    this.connection = connection;
    this.messageFactory = messageFactory;
    this.currentDir = DEFAULT_DIR;
    // Empty until a transfer names its file; listener callbacks report this value.
    this.filename = "";
    this.uploadingBufferSize = ADAPTIVE_BUFFER_SIZE;
    this.downloadingBufferSize = ADAPTIVE_BUFFER_SIZE;
    try {
      // The channel must be a SessionClient; any other kind fails the cast and lands in the catch
      // below.
      SessionClient client = (SessionClient)this.connection.getChannel();
      client.execCommand(command);
    } catch(Exception e) {
      // Any failure to start the command closes the connection and is rethrown as an IOException
      // carrying only the message text.
      this.connection.close();
      throw new IOException(e.getMessage());
    }
  }

  public File getCurrentDir() {
    return currentDir;
  }

  public void setCurrentDir(File dir) {
    Assert.isTrue((dir != null) && (dir.exists() && dir.isDirectory()), "bad directory");
    this.currentDir = dir;
  }

  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    Assert.notNull(filename);
    this.filename = filename;
  }

  public TimeMessage getFileTime() {
    return fileTime;
  }

  public void setFileTime(TimeMessage fileTime) {
    this.fileTime = fileTime;
  }

  public void pushDirTime(TimeMessage dirTime) {
    dirTimes.push(dirTime);
  }

  /**
   * Tells whether a directory entered in this session has not been left yet.
   */
  public boolean isInDir() {
    return !dirTimes.isEmpty();
  }

  /**
   * Returns the time of the innermost directory entered, or null.
   */
  public TimeMessage popDirTime() {
    return dirTimes.isEmpty() ? null : (TimeMessage)dirTimes.pop();
  }

  public int getUploadingBufferSize() {
    return uploadingBufferSize;
  }

  public void setUploadingBufferSize(int bufferSize) {
    Assert.isTrue((bufferSize > 0) || (bufferSize == ADAPTIVE_BUFFER_SIZE), "bad size");
    this.uploadingBufferSize = bufferSize;
  }

  public int getDownloadingBufferSize() {
    return downloadingBufferSize;
  }

  public void setDownloadingBufferSize(int bufferSize) {
    Assert.isTrue((bufferSize > 0) || (bufferSize == ADAPTIVE_BUFFER_SIZE), "bad size");
    this.downloadingBufferSize = bufferSize;
  }

  public TransferListener getListener() {
    return listener;
  }

  public void setListener(TransferListener listener) {
    Assert.notNull(listener);
    this.listener = listener;
  }

  public InputStream getInputStream()
      throws IOException {

    return connection.getInputStream();
  }

  public OutputStream getOutputStream()
      throws IOException {

    return connection.getOutputStream();
  }

  public Message sendRequest(Message message)
      throws IOException {

    sendMessage(message);
    return receiveMessage();
  }

  public void sendMessage(Message message) 
      throws IOException {

    messageFactory.storeMessage(message, getOutputStream());
    // Flushed so the message is not left buffered while sendRequest waits for the reply.
    getOutputStream().flush();
  }

  public Message receiveMessage() 
      throws IOException {

    // Returns null once the channel's input has ended.
    return messageFactory.restoreMessage(getInputStream());
  }

  public void assertStatusOk(Message response) 
      throws IOException {

    // A null reply, which means the input ended, passes as ok.
    if(response == null) {
      return;
    }
    else if(response.getClass().equals(ErrorMessage.class)) {
      throw new IOException(((ErrorMessage)response).getMessage());
    }
    else if(response.getClass().equals(FatalErrorMessage.class)) {
      throw new IOException(((FatalErrorMessage)response).getMessage());
    }
    else if(!response.getClass().equals(OkMessage.class)) {
      throw new IOException("unexpected status");
    }
  }

  public void close() {
    connection.close();
  }

  public void upload(InputStream in, long size)
    throws IOException {

    long t = System.currentTimeMillis();
    transfer(in, getOutputStream(), allocateUploadingBuffer(), size, true);
    // Completion fires only if transfer returned, with the elapsed milliseconds.
    fireUploadCompleted(size, System.currentTimeMillis() - t);
  }

  public void download(OutputStream out, long size)
    throws IOException {

    long t = System.currentTimeMillis();
    transfer(getInputStream(), out, allocateDownloadingBuffer(), size, false);
    fireDownloadCompleted(size, System.currentTimeMillis() - t);
  }

  /**
   * Copies size bytes; a stream that ends early is an error. Both paths flush out. Only a download
   * closes it (the caller's stream); on upload it is the channel, which still carries the status
   * exchange.
   */
  private void transfer(InputStream in, OutputStream out, byte[] buf,
                        long size, boolean upload)
      throws IOException {

    int read;
    long totalRead = 0;
    // The read length never exceeds the bytes still owed, so no read takes protocol bytes that
    // follow the content; e.g. a 32768-byte buffer and size 40000 read at most 32768, then at most
    // 7232, and size 0 never reads.
    int len = (buf.length > size) ? (int)size : buf.length;
    // Stops at size bytes or at end of stream; a read may return fewer bytes than asked, and the
    // loop simply goes on.
    while((totalRead < size) && ((read = in.read(buf, 0, len)) > - 1)) {
      out.write(buf, 0, read);
      totalRead += read;
      long rest = size - totalRead;
      len = (buf.length > rest) ? (int)rest : buf.length;
      // Progress is reported after every chunk with the running total.
      fireDataTransferred(totalRead, size, upload);
    }
    out.flush();
    if(!upload) {
      out.close();
    }
    if(totalRead < size) {
      throw new EOFException("transfer ended after " + totalRead + " of " + size + " bytes");
    }
  }

  private void fireDataTransferred(long read, long size, boolean upload) {
    if(listener == null) {
      return;
    }

    if(upload) {
      listener.dataUploaded(filename, read, size);
    }
    else {
      listener.dataDownloaded(filename, read, size);
    }
  }

  private void fireUploadCompleted(long size, long time) {
    if(listener != null) {
      listener.uploadCompleted(filename, size, time);
    }
  }

  private void fireDownloadCompleted(long size, long time) {
    if(listener != null) {
      listener.downloadCompleted(filename, size, time);
    }
  }

  /**
   * Adaptive uploads use the peer's packet size; the chosen size is cast to int.
   */
  private byte[] allocateUploadingBuffer() {
    int bufferSize = (int)((uploadingBufferSize == ADAPTIVE_BUFFER_SIZE) 
      ? connection.getChannel().getParameters().getRemotePacketSize()
      : uploadingBufferSize);

    return new byte[bufferSize];
  }

  /**
   * Adaptive downloads use the local packet size instead.
   */
  private byte[] allocateDownloadingBuffer() {
    int bufferSize = (int)((downloadingBufferSize == ADAPTIVE_BUFFER_SIZE)
      ? connection.getChannel().getParameters().getLocalPacketSize()
      : downloadingBufferSize);

    return new byte[bufferSize];
  }

}
