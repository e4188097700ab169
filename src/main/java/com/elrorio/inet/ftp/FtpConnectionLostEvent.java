package com.elrorio.inet.ftp;

/**
 * Fired when the server closes the control connection unexpectedly.
 */
public class FtpConnectionLostEvent extends FtpEvent
{
    public FtpConnectionLostEvent(Object source)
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
            listener.connectionLost(this);
        }
    }
}
