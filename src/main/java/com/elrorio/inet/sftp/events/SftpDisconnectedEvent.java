package com.elrorio.inet.sftp.events;

public class SftpDisconnectedEvent extends SftpEvent
{
    private String hostname;

    /**
     * hostname is the SSH server's host name as it was given to the client.
     */
    public SftpDisconnectedEvent(Object source, String hostname)
    {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname()
    {
        return hostname;
    }

    public void accept(SftpListener listener)
    {
        if (listener != null)
        {
            listener.disconnected(this);
        }
    }
}
