/*
 * Holds the hostname of the server just connected to and routes itself to the listener's connected
 * method.
 */
package com.elrorio.inet.ftp;

/**
 * Fired when the client has connected to a server.
 */
public class FtpConnectedEvent extends FtpEvent
{
    private String hostname;

    public FtpConnectedEvent(Object source, String hostname)
    {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname()
    {
        return hostname;
    }

    public void accept(FtpListener listener)
    {
        if (listener != null)
        {
            // The event, not the caller, picks which listener method runs.
            listener.connected(this);
        }
    }
}
