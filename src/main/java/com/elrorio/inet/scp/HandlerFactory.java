/*
 * Maps each message class to one handler so a directory download can dispatch on the exact runtime
 * class of a message; getHandler returns null for an unmapped class, and a later handler for the
 * same class replaces an earlier one.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.handlers.MessageHandler;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class HandlerFactory {

  private Map handlers;

  public HandlerFactory(MessageHandler[] handlers) {
    Assert.notNull(handlers);
    this.handlers = new HashMap();
    for(int i = 0; i < handlers.length; i++) {
      MessageHandler handler = handlers[i];
      this.handlers.put(handler.getMessageClass(), handler);
    }
  }

  public MessageHandler[] getHandlers() {
    Collection handlers = this.handlers.values();
    return (MessageHandler[])handlers.toArray(new MessageHandler[handlers.size()]);
  }

  public MessageHandler getHandler(Message message) {
    return (MessageHandler)handlers.get(message.getClass());
  }

}
