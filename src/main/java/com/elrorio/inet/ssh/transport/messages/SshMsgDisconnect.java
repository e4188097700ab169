package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ends the connection: reason code (RFC 4253, section 11.1), description and language tag.
 */
public class SshMsgDisconnect extends Message {

    public static final int TYPE = 1;

    /**
     * Reason code for a close asked for by the application.
     */
    public static final int BY_APPLICATION = 11;


    /**
     * Creates the message from stream.
     * @param in        stream to read from
     * @return          created message
     * @throws IOException
     */
    public static SshMsgDisconnect readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        int reasonCode = SshUint32.readIntFrom(in);
        String description = SshString.readValue(in, "UTF-8");
        String languageTag = SshString.readValue(in, "US-ASCII");
        return new SshMsgDisconnect(reasonCode, description, languageTag);
    }


    private final int reasonCode;
    private final String description;
    private final String languageTag;


    /**
     * Creates the message.
     * @param reasonCode        reason code
     * @param description       text for the user
     * @param languageTag       language tag of the text
     */
    public SshMsgDisconnect(int reasonCode, String description, String languageTag) {
        super(TYPE);
        Assert.notNull(description);
        Assert.notNull(languageTag);
        this.reasonCode = reasonCode;
        this.description = description;
        this.languageTag = languageTag;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public String getDescription() {
        return description;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeIntTo(reasonCode, out);
        SshString.writeValue(description, "UTF-8", out);
        SshString.writeValue(languageTag, "US-ASCII", out);
    }

    public String toString() {
        return "SSH_MSG_DISCONNECT, reason code: " + reasonCode + ", description: " + description;
    }

}
