package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link MessageAssembler} for file messages.
 *
 */
public final class FileMessageAssembler extends MessageAssembler
{

    private static final byte CODE = (byte)'C';
    /**
     * Every file is sent with this fixed mode, and the mode on incoming lines is not kept.
     */
    private static final String ACCESS = "0644";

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
        return FileMessage.class;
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
        // The code byte is already consumed. For "0644 1024 a b.txt" the length is index 1 and the
        // name is everything after the second space, spaces included.
        String line = readMessageLine(in);
        String[] elements = StringTools.split(line, SP, false);

        // A non-numeric length throws NumberFormatException. Fewer than two fields throws
        // ArrayIndexOutOfBoundsException.
        return new FileMessage(line.substring(line.indexOf(SP, line.indexOf(SP) + 1) + 1), Long.parseLong(elements[1]));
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
        buf.append('C');
        buf.append(ACCESS);
        buf.append(SP);
        // The length is written in decimal, giving e.g. "C0644 1024 a.txt\n".
        buf.append(((FileMessage)message).getLength());
        buf.append(SP);
        buf.append(((FileMessage)message).getName());
        buf.append(EOL);

        out.write(buf.toString().getBytes(ENCODING));
    }

}
