/*
 * Encodes and decodes protocol messages through assemblers indexed two ways: by their leading code
 * byte for reading and by message class for writing. restoreMessage reads the code byte and lets
 * the matching assembler read the rest; end of input yields null, which callers treat as the end
 * of the stream.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.assemblers.MessageAssembler;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class MessageFactory {

  private Map readAssemblers;
  private Map writeAssemblers;

  public MessageFactory(MessageAssembler[] assemblers) {
    Assert.notNull(assemblers);
    readAssemblers = new HashMap();
    writeAssemblers = new HashMap();
    for(int i = 0; i < assemblers.length; i++) {
      MessageAssembler assembler = assemblers[i];
      readAssemblers.put(new Byte(assembler.getMessageCode()), assembler);
      writeAssemblers.put(assembler.getMessageClass(), assembler);
    }
  }

  public MessageAssembler[] getAssemblers() {
    Collection assemblers = readAssemblers.values();
    // Taken from the read map, so two assemblers with the same code show up only once.
    return (MessageAssembler[])assemblers.toArray(new MessageAssembler[assemblers.size()]);
  }
    
  public Message restoreMessage(InputStream in) 
      throws IOException {

    Assert.notNull(in);
    int ch = in.read();
    if(ch == -1)
      return null;
    // The read value, 0 to 255, is narrowed to byte to match the keys built from getMessageCode.
    MessageAssembler assembler = (MessageAssembler)readAssemblers.get(new Byte((byte)ch));
    if(assembler == null)
      throw new IOException("unknown message");
    else
      return assembler.restoreMessage(in);
  }

  public void storeMessage(Message message, OutputStream out) 
      throws IOException {

    Assert.notNull(message);
    Assert.notNull(out);
    MessageAssembler assembler = (MessageAssembler)writeAssemblers.get(message.getClass());
    // A message class with no assembler fails here, before anything is written.
    Assert.isTrue(assembler != null, "unknown message");
    assembler.storeMessage(message, out);
  }

}
