/*
 * Holds the hostname of the server the client left and routes itself to the listener's
 * disconnected method.
 */
package com.elrorio.inet.ftp;

/**
 * Fired when the client has disconnected from a server.
 */
public class FtpDisconnectedEvent extends FtpEvent
{
    private String hostname;

    public FtpDisconnectedEvent(Object source, String hostname)
    {
        super(source);
        // Kept as given, so getHostname returns null if null was passed.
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
            listener.disconnected(this);
        }
    }
}
