package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link MessageAssembler} for ok messages.
 *
 */
public final class OkMessageAssembler extends MessageAssembler
{

    private static final byte CODE = (byte)0;
    /**
     * Reads carry no data, so one shared instance is returned for every ok message.
     */
    private static final OkMessage MESSAGE = new OkMessage();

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
        return OkMessage.class;
    }

    /**
     * Reads message from specified input stream.
     *
     * @param in input stream to receive message from.
     * @return message read.
     */
    public Message restoreMessage(InputStream in)
    {
        // An ok message is the code byte alone, so nothing further is read from the stream.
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
        // Only the low 8 bits of the int are written: a single zero byte with no terminator.
        out.write(CODE);
    }

}
