package com.elrorio.inet.ssh.connection.messages;

/**
 * A connection protocol message that the connection hands to its dispatcher.
 */
public interface ConnectionDispatchable {

    void accept(ConnectionMessageDispatcher dispatcher);

}
