/*
 * Models the user-authentication banner message: a text for display, encoded as UTF-8, and a
 * language tag, encoded as US-ASCII. readFrom decodes the two body fields in the order that
 * writeTo emits them after the Message part.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthBanner extends Message
{
    /**
     * The message type code associated with this message type.
     */
    public static final int TYPE = 53;

    private final String message;
    private final String languageTag;

    /**
     * Reads only the body, starting at the message text, so nothing written by Message.writeTo is
     * consumed here.
     */
    public static SshMsgUserauthBanner readFrom(InputStream in) throws IOException
    {
        Assert.notNull(in);
        String message = new String(SshString.readValue(in), "UTF-8");
        String languageTag = new String(SshString.readValue(in), "US-ASCII");
        return new SshMsgUserauthBanner(message, languageTag);
    }

    /**
     * Both values must be non-null, but either may be empty.
     */
    public SshMsgUserauthBanner(String message, String languageTag)
    {
        super(TYPE);
        Assert.notNull(message);
        Assert.notNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage()
    {
        return message;
    }

    public String getLanguageTag()
    {
        return languageTag;
    }

    public void writeTo(OutputStream out) throws IOException
    {
        super.writeTo(out);
        SshString.writeValue(message.getBytes("UTF-8"), out);
        SshString.writeValue(languageTag.getBytes("US-ASCII"), out);
    }

    /**
     * With message "Welcome" and tag "en", this gives "SSH_MSG_USERAUTH_BANNER, message: Welcome
     * (en)".
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_MSG_USERAUTH_BANNER");
        buf.append(", message: ").append(message);
        buf.append(" (").append(languageTag).append(")");
        return buf.toString();
    }
}
