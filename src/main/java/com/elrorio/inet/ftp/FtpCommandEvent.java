/*
 * Holds the text of a command sent to the server and routes itself to the listener's commandSent
 * method.
 */
package com.elrorio.inet.ftp;

/**
 * Fired when a command is sent to the server.
 */
public class FtpCommandEvent extends FtpEvent
{
    private String command;

    public FtpCommandEvent(Object source, String command)
    {
        super(source);
        // Stored unchecked, so a null command comes back as null.
        this.command = command;
    }

    public String getCommand()
    {
        return command;
    }

    public void accept(FtpListener listener)
    {
        if (listener != null)
        {
            listener.commandSent(this);
        }
    }
}
