package com.elrorio.inet.ftp;

/**
 * Fired when a data connection is opened.
 */
public class FtpDataConnectionEvent extends FtpEvent
{
    public FtpDataConnectionEvent(Object source)
    {
        super(source);
    }

    /**
     * A null listener is ignored.
     */
    public void accept(FtpListener listener)
    {
        if (listener != null)
        {
            listener.dataConnection(this);
        }
    }
}
