package com.elrorio.inet.ssh.connection.messages;

/**
 * A message addressed to one channel, handed to that channel as its dispatcher.
 */
public interface ChannelDispatchable {

    void accept(ChannelMessageDispatcher dispatcher);

}
