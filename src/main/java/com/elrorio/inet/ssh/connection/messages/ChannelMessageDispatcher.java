/*
 * Gives one callback per channel message type, the receiving side of ChannelDispatchable.accept,
 * for messages that ConnectionMessageDispatcher.onSshMsgChannel receives along with their
 * recipient channel number.
 */
package com.elrorio.inet.ssh.connection.messages;

/**
 * Receives the messages addressed to one channel.
 */
public interface ChannelMessageDispatcher {

    /**
     * Plain data and extended data arrive through separate callbacks, so an implementation must
     * handle both to see everything a channel carries.
     */
    void onSshMsgChannelData(SshMsgChannelData msg);

    void onSshMsgChannelExtendedData(SshMsgChannelExtendedData msg);

    void onSshMsgChannelWindowAdjust(SshMsgChannelWindowAdjust msg);

    void onSshMsgChannelEof(SshMsgChannelEof msg);

    void onSshMsgChannelClose(SshMsgChannelClose msg);

    void onSshMsgChannelRequest(SshMsgChannelRequest msg);

    void onSshMsgChannelSuccess(SshMsgChannelSuccess msg);

    void onSshMsgChannelFailure(SshMsgChannelFailure msg);

}
