package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link MessageAssembler} for directory messages.
 *
 */
public final class DirectoryMessageAssembler extends MessageAssembler
{

    private static final byte CODE = (byte)'D';
    /**
     * Every directory is sent with this fixed mode, and the mode on incoming lines is not kept.
     */
    private static final String ACCESS = "0755";

    /**
     * Returns code of message supported by receiver.
     *
     * @return code of supported message.
     */
    public byte getMessageCode()
    {
        return CODE;
    }

    /**
     * Returns class of message supported by receiver.
     *
     * @return class of supported message.
     */
    public Class getMessageClass()
    {
        return DirectoryMessage.class;
    }

    /**
     * Reads message from specified input stream.
     *
     * @param in input stream to receive message from.
     * @return message read.
     * @throws IOException on I/O errors.
     */
    public Message restoreMessage(InputStream in)
        throws IOException
    {
        // The code byte is already consumed. For "0755 0 my docs" the fields are mode, size and
        // name, and only the name, everything after the second space, is kept.
        String line = readMessageLine(in);

        return new DirectoryMessage(line.substring(line.indexOf(SP, line.indexOf(SP) + 1) + 1));
    }

    /**
     * Writes message to specified output stream.
     *
     * @param message message to write.
     * @param out output stream to send message to.
     * @throws IOException on I/O errors.
     */
    public void storeMessage(Message message, OutputStream out)
        throws IOException
    {
        assertSupported(message);

        StringBuffer buf = new StringBuffer();
        buf.append('D');
        buf.append(ACCESS);
        buf.append(SP);
        // The size field of a directory message is always 0, giving e.g. "D0755 0 docs\n".
        buf.append(0);
        buf.append(SP);
        buf.append(((DirectoryMessage)message).getName());
        buf.append(EOL);

        out.write(buf.toString().getBytes(ENCODING));
    }

}
