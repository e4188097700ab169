/*
 * Models the keyboard-interactive info request: a name, an instruction, a language tag and a list
 * of prompts, each prompt having its own echo flag. readFrom reads the three strings and then a
 * prompt count, followed by that many prompts. writeTo emits the same layout after the Message
 * part. The prompt array is copied on the way in and again on the way out, so the held array
 * cannot be changed from outside.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SshMsgUserauthInfoRequest extends Message
{
    public static final int TYPE = 60;

    private final String name;
    private final String instruction;
    private final String languageTag;
    private final Prompt[] promts;

    public static SshMsgUserauthInfoRequest readFrom(InputStream in) throws IOException
    {
        Assert.notNull(in);

        String name = new String(SshString.readValue(in), "UTF-8");
        String instruction = new String(SshString.readValue(in), "UTF-8");
        String languageTag = new String(SshString.readValue(in), "US-ASCII");

        // The count arrives as a signed int. A value that reads as negative is rejected before any
        // prompt is read, while zero yields an empty prompt array.
        int numPromts = SshUint32.readIntFrom(in);
        if (numPromts < 0)
            throw new IOException("Invalid number of prompts: " + numPromts);

        List promts = new ArrayList();
        for (int i = 0; i < numPromts; i++)
            promts.add(Prompt.readFrom(in));

        return new SshMsgUserauthInfoRequest(name, instruction, languageTag,
                                             (Prompt[]) promts.toArray(new Prompt[promts.size()]));
    }

    public SshMsgUserauthInfoRequest(String name, String instruction, String languageTag, Prompt[] promts)
    {
        super(TYPE);

        Assert.notNull(name);
        Assert.notNull(instruction);
        Assert.notNull(languageTag);
        Assert.notNull(promts);

        this.name = name;
        this.instruction = instruction;
        this.languageTag = languageTag;
        // This is a shallow copy, which is enough because a Prompt has only final fields.
        this.promts = promts.clone();
    }

    public String getName()
    {
        return name;
    }

    public String getInstruction()
    {
        return instruction;
    }

    public String getLanguageTag()
    {
        return languageTag;
    }

    public Prompt[] getPrompts()
    {
        return promts.clone();
    }
    
    public void writeTo(OutputStream out) throws IOException
    {
        Assert.notNull(out);

        super.writeTo(out);
        SshString.writeValue(name.getBytes("UTF-8"), out);
        SshString.writeValue(instruction.getBytes("UTF-8"), out);
        SshString.writeValue(languageTag.getBytes("US-ASCII"), out);
        // The count must come before the prompts, because readFrom uses it to know how many to
        // read.
        SshUint32.writeIntTo(promts.length, out);
        for (int i = 0; i < promts.length; i++)
            promts[i].writeTo(out);
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("SSH_MSG_USERAUTH_INFO_REQUEST");
        buf.append(", name: ").append(name);
        buf.append(", instruction: ").append(instruction);
        buf.append(", language tag: ").append(languageTag);
        buf.append(", promts: ");
        // Prompts are joined with ", ", so "Password:" and "OTP:" end the text with "promts:
        // Password:, OTP:"; with no prompts the text ends at "promts: ".
        for (int i = 0; i < promts.length; i++)
        {
            buf.append(promts[i]);
            if (i < promts.length - 1)
                buf.append(", ");
        }

        return buf.toString();
    }

    /**
     * One prompt of the request: the text to show and the echo flag, written as a string followed
     * by a boolean.
     */
    public static class Prompt
    {
        private final String promt;
        private final boolean echo;

        public static Prompt readFrom(InputStream in) throws IOException
        {
            Assert.notNull(in);

            String promt = new String(SshString.readValue(in), "UTF-8");
            boolean echo = SshBoolean.readBooleanFrom(in);

            return new Prompt(promt, echo);
        }

        public Prompt(String promt, boolean echo)
        {
            Assert.notNull(promt);

            this.promt = promt;
            this.echo = echo;
        }

        public String getPromptString()
        {
            return promt;
        }

        public boolean echo()
        {
            return echo;
        }

        public void writeTo(OutputStream out) throws IOException
        {
            Assert.notNull(out);

            SshString.writeValue(promt.getBytes("UTF-8"), out);
            SshBoolean.writeBooleanTo(echo, out);
        }

        /**
         * Only the prompt text is returned, so the echo flag never appears in the request's
         * toString.
         */
        public String toString()
        {
            return promt;
        }
    }
}
