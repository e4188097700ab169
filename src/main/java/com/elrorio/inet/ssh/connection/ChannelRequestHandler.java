package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.transport.Message;

/**
 * Answers the channel open requests of one channel type that the server sends.
 *
 * @see Connection#addChannelHandler
 */
public interface ChannelRequestHandler
{
    /**
     * @return the reply to send: an open confirmation or an open failure
     */
    Message handle( SshMsgChannelOpen request, Connection connection );
}
