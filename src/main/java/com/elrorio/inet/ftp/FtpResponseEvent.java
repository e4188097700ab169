/*
 * Carries one server reply text and dispatches itself to a listener's responseReceived callback,
 * skipping a null listener.
 */
package com.elrorio.inet.ftp;

/**
 * Fired when a reply is received from the server.
 */
public class FtpResponseEvent extends FtpEvent
{
    /**
     * Stored exactly as passed to the constructor; nothing checks it, so it may be null.
     */
    private String response;

    public FtpResponseEvent(Object source, String response)
    {
        super(source);
        this.response = response;
    }

    public String getResponse()
    {
        return response;
    }

    public void accept(FtpListener listener)
    {
        if (listener != null)
        {
            listener.responseReceived(this);
        }
    }
}
