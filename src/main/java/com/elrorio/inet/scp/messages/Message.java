package com.elrorio.inet.scp.messages;

/**
 * Marks one message of the scp protocol; MessageFactory picks its assembler by the exact class.
 */
public interface Message
{
}
