/*
 * Adapts an FtpsClient to the ClientProtocolInterpreter interface: commands go straight to the
 * client, and each reply it reads is returned as a string.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.ClientProtocolInterpreter;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Assert;

final class FtpsProtocolInterpreter implements ClientProtocolInterpreter {

    private FtpsClient client;

    public FtpsProtocolInterpreter(FtpsClient client) {
        // The client is checked once here, so the two forwarding methods need no null checks of
        // their own.
        Assert.notNull(client);
        this.client = client;
    }

    public void sendCommand(String command) throws FtpException {
        client.sendCommand(command);
    }

    public String receiveReply() throws FtpException {
        return client.readResponse().toString();
    }

}
