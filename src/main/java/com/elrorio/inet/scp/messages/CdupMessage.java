package com.elrorio.inet.scp.messages;

/**
 * Ends the current directory ("E"), so the next entries belong to its parent.
 */
public final class CdupMessage implements Message
{

    public CdupMessage()
    {
    }

}
