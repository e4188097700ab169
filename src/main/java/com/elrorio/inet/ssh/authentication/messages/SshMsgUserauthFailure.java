/*
 * Models the user-authentication failure message, which carries the method names that may continue
 * and a partial-success flag. readFrom reads the name list and then the boolean, which is the
 * order writeTo uses after the Message part. RequestFailureException is built from this message.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthFailure extends Message
{
    public static final int TYPE = 51;

    private final String[] authenticationList;
    private final boolean partialSuccess;

    public static SshMsgUserauthFailure readFrom(InputStream in) throws IOException
    {
        Assert.notNull(in);
        String[] authenticatinList = SshNameList.readNamesFrom(in);
        boolean partialSuccess = SshBoolean.readBooleanFrom(in);
        return new SshMsgUserauthFailure(authenticatinList, partialSuccess);
    }

    /**
     * The array is stored as given and returned as-is by the getter, so later changes by the
     * caller show through.
     */
    public SshMsgUserauthFailure(String[] authenticationList, boolean partialSuccess)
    {
        super(TYPE);
        Assert.notNull(authenticationList);
        this.authenticationList = authenticationList;
        this.partialSuccess = partialSuccess;
    }

    public String[] getAuthenticationList()
    {
        return authenticationList;
    }

    public boolean partialSuccess()
    {
        return partialSuccess;
    }

    public void writeTo(OutputStream out) throws IOException
    {
        super.writeTo(out);
        SshNameList.writeNamesTo(authenticationList, out);
        SshBoolean.writeBooleanTo(partialSuccess, out);
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_MSG_USERAUTH_FAILURE");
        // The list is formatted by SshNameList's own toString.
        buf.append(", authentications that may continue: ").append(new SshNameList(authenticationList));
        buf.append(", partial success: ").append(partialSuccess);
        return buf.toString();
    }
}
