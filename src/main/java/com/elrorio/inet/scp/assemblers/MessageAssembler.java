package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message assembler is subcomponent of {@link Assembler} responsible
 * for identifying concrete type of message and <b>assemble</b>
 * message by using information of message.
 *
 */
public abstract class MessageAssembler
{

    protected static final String SP = " ";
    protected static final String ENCODING = "UTF-8";
    /**
     * This ends every line-based message. It is compared with raw bytes, which works because '\n'
     * is one byte in UTF-8.
     */
    protected static final char EOL = '\n';

    /**
     * Returns code of message supported by receiver.
     *
     * @return code of supported message.
     */
    public abstract byte getMessageCode();

    /**
     * Returns class of message supported by receiver.
     *
     * @return class of supported message.
     */
    public abstract Class getMessageClass();

    /**
     * Reads message from specified input stream.
     *
     * @param in input stream to receive message from.
     * @return message read.
     * @throws IOException on I/O errors.
     */
    public abstract Message restoreMessage(InputStream in)
        throws IOException;

    /**
     * Writes message to specified output stream.
     *
     * @param message message to write.
     * @param out output stream to send message to.
     * @throws IOException on I/O errors.
     */
    public abstract void storeMessage(Message message, OutputStream out)
        throws IOException;

    /**
     * Reads up to a newline or end of stream. The newline is consumed but not returned, and end of
     * stream returns what was read so far, possibly an empty string.
     */
    protected String readMessageLine(InputStream in)
        throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int read;
        // Bytes are buffered and decoded once, so multi-byte UTF-8 characters are never split.
        while((read = in.read()) > -1 && read != EOL)
            out.write(read);

        return new String(out.toByteArray(), ENCODING);
    }

    /**
     * The exact class must match, so a subclass of the supported message class does not pass.
     */
    protected void assertSupported(Message message)
    {
        Assert.areEqual(message.getClass(), getMessageClass(), "bad message");
    }

}
