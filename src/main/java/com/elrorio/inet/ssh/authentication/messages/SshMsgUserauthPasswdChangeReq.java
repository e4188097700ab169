/*
 * Models the password change request: a prompt text in UTF-8 and a language tag in US-ASCII.
 * readFrom reads these two body fields in the order that writeTo emits them after the Message
 * part.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthPasswdChangeReq extends Message
{
    /**
     * The message type code associated with this message type.
     */
    public static final int TYPE = 60;

    private final String promt;
    private final String languageTag;

    /**
     * Reads only the body, starting at the prompt, so the stream must already be past whatever
     * Message.writeTo emits.
     */
    public static SshMsgUserauthPasswdChangeReq readFrom(InputStream in) throws IOException
    {
        Assert.notNull(in);
        String promt = new String(SshString.readValue(in), "UTF-8");
        String languageTag = new String(SshString.readValue(in), "US-ASCII");
        return new SshMsgUserauthPasswdChangeReq(promt, languageTag);
    }

    /**
     * Neither value may be null, but empty strings are accepted.
     */
    public SshMsgUserauthPasswdChangeReq(String promt, String languageTag)
    {
        super(TYPE);
        Assert.notNull(promt);
        Assert.notNull(languageTag);
        this.promt = promt;
        this.languageTag = languageTag;
    }

    public String getPromt()
    {
        return promt;
    }

    public String getLanguageTag()
    {
        return languageTag;
    }

    public void writeTo(OutputStream out) throws IOException
    {
        super.writeTo(out);
        SshString.writeValue(promt.getBytes("UTF-8"), out);
        SshString.writeValue(languageTag.getBytes("US-ASCII"), out);
    }

    /**
     * With prompt "New password" and tag "en", this gives "SSH_MSG_USERAUTH_PASSWD_CHANGEREQ,
     * promt: New password (en)".
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_MSG_USERAUTH_PASSWD_CHANGEREQ");
        buf.append(", promt: ").append(promt);
        buf.append(" (").append(languageTag).append(")");
        return buf.toString();
    }
}
