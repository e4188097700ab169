package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Base class of the events an FTP client sends to its <code>FtpListener</code>s.
 */
public abstract class FtpEvent extends EventObject
{
    public FtpEvent(Object source)
    {
        super(source);
    }

    /**
     * Calls the method of the listener that handles this event. A null listener is ignored.
     *
     * @param listener listener to be notified
     */
    public abstract void accept(FtpListener listener);
}
