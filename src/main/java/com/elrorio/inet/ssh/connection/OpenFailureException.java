/*
 * Failure to open a channel, built from the peer's open-failure message: its additional info
 * becomes the exception message and its reason code is kept.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;

public class OpenFailureException
        extends ConnectionException
{
    private final long reasonCode;

    public OpenFailureException( SshMsgChannelOpenFailure msg )
    {
        super( msg.getAdditionalInfo() );
        reasonCode = msg.getReasonCode();
    }

    public long getReasonCode()
    {
        return reasonCode;
    }
}
