package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

/**
 * An <code>FtpProtocolInterpreter</code> is used to send commands to an FTP
 * server as well as receive replies from the server.
 */
final class FtpProtocolInterpreter implements ClientProtocolInterpreter
{
    private FtpBaseImplementation implementation;

    public FtpProtocolInterpreter(FtpBaseImplementation implementation)
    {
        Assert.notNull(implementation);
        this.implementation = implementation;
    }

    public FtpBaseImplementation getImplementation()
    {
        return this.implementation;
    }

    public void sendCommand(String command) throws FtpException
    {
        this.implementation.sendCommand(command);
    }

    /**
     * readResponse must run first; otherwise getResponse would return the previous reply instead
     * of the one to this command.
     */
    public String receiveReply() throws FtpException
    {
        // Both calls go to the same implementation, so reply order follows the order in which
        // commands were sent.
        this.implementation.readResponse();
        return this.implementation.getResponse();
    }
}
