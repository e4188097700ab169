package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.ErrorMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link MessageAssembler} for error messages.
 *
 */
public final class ErrorMessageAssembler extends MessageAssembler
{

    /**
     * Code 1 is distinct from the fatal error code 2. The error text follows it up to a newline.
     */
    private static final byte CODE = (byte)1;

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
        return ErrorMessage.class;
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
        // The text is everything up to the newline or end of stream, without the terminator.
        String message = readMessageLine(in);
        return new ErrorMessage(message);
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

        // The length counts UTF-8 bytes, not characters.
        byte[] msg = ((ErrorMessage)message).getMessage().getBytes(ENCODING);
        // Two extra bytes hold the code and the terminator. For "no file" (7 bytes) the frame is 9
        // bytes: code, text, newline.
        byte[] data = new byte[msg.length + 2];

        data[0] = CODE;
        System.arraycopy(msg, 0, data, 1, msg.length);
        data[data.length - 1] = EOL;

        out.write(data);
    }

}
