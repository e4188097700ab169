package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A debugging text from the peer: always-display flag, message and language tag.
 */
public class SshMsgDebug extends Message {

    public static final int TYPE = 4;


    /**
     * Creates the message from stream.
     * @param in        stream to read from
     * @return          created message
     * @throws IOException
     */
    public static SshMsgDebug readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        boolean alwaysDisplay = SshBoolean.readBooleanFrom(in);
        String message = SshString.readValue(in, "UTF-8");
        String languageTag = SshString.readValue(in, "US-ASCII");
        return new SshMsgDebug(alwaysDisplay, message, languageTag);
    }


    private final boolean alwaysDisplay;
    private final String message;
    private final String languageTag;


    /**
     * Creates the message.
     * @param alwaysDisplay     whether the text should be shown to the user
     * @param message           the text
     * @param languageTag       language tag of the text
     */
    public SshMsgDebug(boolean alwaysDisplay, String message, String languageTag) {
        super(TYPE);
        Assert.notNull(message);
        Assert.notNull(languageTag);
        this.alwaysDisplay = alwaysDisplay;
        this.message = message;
        this.languageTag = languageTag;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshBoolean.writeBooleanTo(alwaysDisplay, out);
        SshString.writeValue(message, "UTF-8", out);
        SshString.writeValue(languageTag, "US-ASCII", out);
    }

    public String toString() {
        return "SSH_MSG_DEBUG, always display: " + alwaysDisplay + ", message: " + message;
    }

}
