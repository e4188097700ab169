/*
 * Builds the four request types on one MessageFactory and one HandlerFactory, each created once
 * from a fixed list of seven assemblers or seven handlers. The factories are static, so every
 * request from every RequestFactory instance shares them. Only the directory download receives the
 * handler factory; the other requests use the message factory alone.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.assemblers.CdupMessageAssembler;
import com.elrorio.inet.scp.assemblers.DirectoryMessageAssembler;
import com.elrorio.inet.scp.assemblers.ErrorMessageAssembler;
import com.elrorio.inet.scp.assemblers.FatalErrorMessageAssembler;
import com.elrorio.inet.scp.assemblers.FileMessageAssembler;
import com.elrorio.inet.scp.assemblers.MessageAssembler;
import com.elrorio.inet.scp.assemblers.OkMessageAssembler;
import com.elrorio.inet.scp.assemblers.TimeMessageAssembler;
import com.elrorio.inet.scp.handlers.CdupMessageHandler;
import com.elrorio.inet.scp.handlers.DirectoryMessageHandler;
import com.elrorio.inet.scp.handlers.ErrorMessageHandler;
import com.elrorio.inet.scp.handlers.FatalErrorMessageHandler;
import com.elrorio.inet.scp.handlers.FileMessageHandler;
import com.elrorio.inet.scp.handlers.MessageHandler;
import com.elrorio.inet.scp.handlers.OkMessageHandler;
import com.elrorio.inet.scp.handlers.TimeMessageHandler;

public final class RequestFactory {

  private static final MessageAssembler[] ASSEMBLERS = new MessageAssembler[] {
    new CdupMessageAssembler(),
    new DirectoryMessageAssembler(),
    new ErrorMessageAssembler(),
    new FatalErrorMessageAssembler(),
    new FileMessageAssembler(),
    new OkMessageAssembler(),
    new TimeMessageAssembler(),
  };

  private static final MessageHandler[] HANDLERS = new MessageHandler[] {
    new CdupMessageHandler(),
    new DirectoryMessageHandler(),
    new ErrorMessageHandler(),
    new FatalErrorMessageHandler(),
    new FileMessageHandler(),
    new OkMessageHandler(),
    new TimeMessageHandler(),
  };

  /**
   * Must stay below the arrays: static fields initialize in text order, so moved above them these
   * would receive null arrays and fail their not-null assertions.
   */
  private static final MessageFactory MESSAGE_FACTORY = new MessageFactory(ASSEMBLERS);
  private static final HandlerFactory HANDLER_FACTORY = new HandlerFactory(HANDLERS);

  public RequestFactory() {}
  
  /**
   * Each call returns a new request, so settings made on one never carry over to another.
   */
  public DownloadFileRequest getDownloadFileRequest() {
    return new DownloadFileRequest(MESSAGE_FACTORY);
  }
  
  public DownloadDirectoryRequest getDownloadDirectoryRequest() {
    return new DownloadDirectoryRequest(MESSAGE_FACTORY, HANDLER_FACTORY);
  }
  
  public UploadFileRequest getUploadFileRequest() {
    return new UploadFileRequest(MESSAGE_FACTORY);
  }
  
  public UploadDirectoryRequest getUploadDirectoryRequest() {
    return new UploadDirectoryRequest(MESSAGE_FACTORY);
  }
  
}
