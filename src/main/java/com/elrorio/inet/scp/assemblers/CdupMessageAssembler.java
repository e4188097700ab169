package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.CdupMessage;
import com.elrorio.inet.scp.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link MessageAssembler} for cdup messages.
 *
 */
public final class CdupMessageAssembler extends MessageAssembler
{

    private static final byte CODE = (byte)'E';
    /**
     * Reads carry no data, so one shared instance is returned for every cdup message.
     */
    private static final CdupMessage MESSAGE = new CdupMessage();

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
        return CdupMessage.class;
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
        // Only the terminator is read here, so the caller must already have consumed the code
        // byte.
        int ch = in.read();
        // End of stream or any byte other than newline fails the read.
        if(ch == -1 || ch != EOL)
            throw new IOException("bad data");

        return MESSAGE;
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

        // The wire form is exactly two bytes: the code 'E' and a newline.
        byte[] data = new byte[] {CODE, EOL};
        out.write(data);
    }

}
