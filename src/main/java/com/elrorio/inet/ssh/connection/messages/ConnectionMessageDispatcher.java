package com.elrorio.inet.ssh.connection.messages;

/**
 * Receives the connection protocol messages read from the transport.
 */
public interface ConnectionMessageDispatcher {

    /**
     * Every message addressed to a channel comes here with the recipient channel number.
     */
    void onSshMsgChannel(long recipientChannel, ChannelDispatchable msg);

    void onSshMsgChannelOpen(SshMsgChannelOpen msg);

    void onSshMsgChannelOpenConfirmation(SshMsgChannelOpenConfirmation msg);

    void onSshMsgChannelOpenFailure(SshMsgChannelOpenFailure msg);

    void onSshMsgGlobalRequest(SshMsgGlobalRequest msg);

    void onSshMsgRequestSuccess(SshMsgRequestSuccess msg);

    void onSshMsgRequestFailure(SshMsgRequestFailure msg);

}
