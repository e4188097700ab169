package com.elrorio.inet.scp.messages;

/**
 * The ok status, a single zero byte on the wire.
 */
public final class OkMessage implements Message
{

    public OkMessage()
    {
    }

}
