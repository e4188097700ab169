package com.elrorio.inet.ftp;

/**
 * Sends commands to an FTP server and receives its replies.
 */
public interface ClientProtocolInterpreter
{
    /**
     * @param command command line without the line end
     * @throws FtpException if the command cannot be sent
     */
    public void sendCommand(String command) throws FtpException;

    /**
     * @return the whole reply, code line first
     * @throws FtpException if the reply cannot be read
     */
    public String receiveReply() throws FtpException;
}
