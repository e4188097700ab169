package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * A request packet that can be handed to a {@link PacketDispatcher}, which picks the handler for the
 * packet's own type.
 */
public interface Dispatchable {

  /**
   * Calls the dispatcher's handler for this packet type.
   *
   * @param dispatcher non-null dispatcher
   * @return the reply packet produced by the dispatcher
   * @throws IOException on I/O error
   */
  SftpPacket accept(PacketDispatcher dispatcher) throws IOException;

}
