package com.elrorio.inet.ssh;

/**
 * The reader counterpart of SshWriter; SftpPacket.readFrom names it as the parameter type of the
 * packets' reflective readFrom.
 */
public class SshReader {
}
