/*
 * Event with no payload that dispatches itself to a listener's test callback, ignoring a null
 * listener.
 */
package com.elrorio.inet.ftp;

/**
 * Test event.
 */
public class FtpTestEvent extends FtpEvent
{
    public FtpTestEvent(Object source)
    {
        super(source);
    }

    public void accept(FtpListener listener)
    {
        if (listener != null)
        {
            listener.test(this);
        }
    }
}
