/*
 * Models the keyboard-interactive info response: one UTF-8 string for each answer. It is written
 * as a count followed by that many strings, and readFrom rebuilds the array in the same order.
 * Copies are taken both in and out.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SshMsgUserauthInfoResponse extends Message
{
    public static final int TYPE = 61;

    private final String[] responses;

    public static SshMsgUserauthInfoResponse readFrom(InputStream in) throws IOException
    {
        Assert.notNull(in);

        // A count that reads as negative fails with an IOException, while zero gives an empty
        // response array.
        int numResponses = SshUint32.readIntFrom(in);
        if (numResponses < 0)
            throw new IOException("Invalid number of responses: " + numResponses);

        List responses = new ArrayList();
        for (int i = 0; i < numResponses; i++)
            responses.add(new String(SshString.readValue(in), "UTF-8"));

        return new SshMsgUserauthInfoResponse((String[]) responses.toArray(new String[responses.size()]));
    }

    public SshMsgUserauthInfoResponse(String[] responses)
    {
        super(TYPE);

        Assert.notNull(responses);

        // Since strings cannot change, this shallow copy fully separates the stored answers from
        // the caller's array.
        this.responses = responses.clone();
    }

    public String[] getResponses()
    {
        return responses.clone();
    }

    public void writeTo(OutputStream out) throws IOException
    {
        Assert.notNull(out);

        super.writeTo(out);

        // For answers "a" and "b", this writes a count of 2 and then the two strings; toString
        // shows them as "responses: a, b".
        SshUint32.writeIntTo(responses.length, out);
        for (int i = 0; i < responses.length; i++)
            SshString.writeValue(responses[i].getBytes("UTF-8"), out);
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_MSG_USERAUTH_INFO_RESPONSE, responses: ");

        for (int i = 0; i < responses.length; i++)
        {
            buf.append(responses[i]);
            if (i < responses.length - 1)
                buf.append(", ");
        }

        return buf.toString();
    }
}
