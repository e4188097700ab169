package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Channel open failure message.
 */
public class SshMsgChannelOpenFailure extends Message implements ConnectionDispatchable {

    /** Message type */
    public static final int TYPE = 92;

    /**
     * Standard reason codes for the reasonCode field. readFrom does not check values against them,
     * so any code read from the wire is kept as is.
     */
    public static final int SSH_OPEN_ADMINISTRATIVELY_PROHIBITED = 1;
    public static final int SSH_OPEN_CONNECT_FAILED = 2;
    public static final int SSH_OPEN_UNKNOWN_CHANNEL_TYPE = 3;
    public static final int SSH_OPEN_RESOURCE_SHORTAGE = 4;

    /**
     * The uint32 fields are held in long because they can reach 4294967295, past the int maximum
     * of 2147483647.
     */
    private final long recipientChannel;
    private final long reasonCode;
    private final String additionalInfo;
    private final String languageTag;

    /**
     * Unpack message from stream.
     *
     * @param in       stream of bytes
     * @return open failure message unpacked from stream
     */
    public static SshMsgChannelOpenFailure readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // Reading starts at the recipient channel, so whatever super.writeTo emits ahead of it
        // must already be consumed by the caller. The field order here must mirror writeTo.
        final long recipientChannel = SshUint32.readLongFrom(in);
        final long reasonCode = SshUint32.readLongFrom(in);
        // Both strings are length-prefixed and decoded as UTF-8. An empty value on the wire gives
        // an empty String.
        final String additionalInfo = new String(SshString.readValue(in), "UTF-8");
        final String language = new String(SshString.readValue(in), "UTF-8");
        return new SshMsgChannelOpenFailure(recipientChannel, reasonCode, additionalInfo, language);
    }

    /**
     * Constructor allows to specify message parameters.
     *
     * @param recipienetChannel specifies the channel to which the message is addresed
     * @param reasonCode reason code for failure
     * @param additionalInfo additional information for failure
     * @param language laguage for information
     */
    public SshMsgChannelOpenFailure(long recipienetChannel, long reasonCode, String additionalInfo, String language) {
        // Nothing is null-checked here. additionalInfo and language must be non-null, or writeTo
        // throws when it calls getBytes.
        super(TYPE);
        this.recipientChannel = recipienetChannel;
        this.reasonCode = reasonCode;
        this.additionalInfo = additionalInfo;
        this.languageTag = language;
    }

    /**
     * Pack message into stream of bytes.
     *
     * @param out stream of bytes
     * @throws IOException if writing fails
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(reasonCode, out);
        SshString.writeValue(additionalInfo.getBytes("UTF-8"), out);
        SshString.writeValue(languageTag.getBytes("UTF-8"), out);
    }

    /**
     * Return channel specifier.
     *
     * @return channel specifier
     */
    public long getRecipientChannel() {
        return recipientChannel;
    }

    /**
     * Return reason code.
     *
     * @return reason code
     */
    public long getReasonCode() {
        return reasonCode;
    }

    /**
     * Return additional information.
     *
     * @return additional information
     */
    public String getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Return language tag.
     *
     * @return language tag
     */
    public String getLanguageTag() {
        return languageTag;
    }

    @Override
    public void accept(ConnectionMessageDispatcher dispatcher) {
        Assert.notNull(dispatcher);
        dispatcher.onSshMsgChannelOpenFailure(this);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_MSG_CHANNEL_OPEN_FAILURE");
        buf.append(", recepient channel: " + recipientChannel);
        buf.append(", reason code: " + reasonCode);
        buf.append(", additional information: " + additionalInfo);
        buf.append("(" + languageTag + ")");
        return buf.toString();
    }

}
