package com.elrorio.inet.sftp.events;

import java.util.EventObject;

/**
 * Base of the events an Sftp client sends to its SftpListeners. Each subclass calls exactly its
 * own SftpListener method from accept.
 */
public abstract class SftpEvent extends EventObject
{
    public SftpEvent(Object source)
    {
        super(source);
    }

    /**
     * Hands this event to the matching method of the listener. A null listener is ignored.
     */
    public abstract void accept(SftpListener listener);
}
