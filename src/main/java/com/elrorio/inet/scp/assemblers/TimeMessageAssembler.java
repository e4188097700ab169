package com.elrorio.inet.scp.assemblers;

import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link MessageAssembler} for time messages.
 *
 */
public final class TimeMessageAssembler extends MessageAssembler {

	private static final byte CODE = (byte) 'T';
	/**
	 * The wire carries seconds, while the messages hold milliseconds.
	 */
	private static final int TIME_FACTOR = 1000;

	/**
	 * Returns code of message supported by receiver.
	 *
	 * @return code of supported message.
	 */
	public byte getMessageCode() {
		return CODE;
	}

	/**
	 * Returns class of message supported by receiver.
	 *
	 * @return class of supported message.
	 */
	public Class getMessageClass() {
		return TimeMessage.class;
	}

	/**
	 * Reads message from the specified input stream.
	 *
	 * @param in input stream to receive message from.
	 * @return message read.
	 * @throws IOException on I/O errors.
	 */
	public Message restoreMessage(InputStream in) throws IOException {
		String line = readMessageLine(in);
		// For "12 0 34 0" the result is modification time 12000 ms and access time 34000 ms. The
		// fields at index 1 and 3 are ignored.
		String[] elements = StringTools.split(line, SP, false);

		long mtime = Long.parseLong(elements[0]) * TIME_FACTOR;
		long atime = Long.parseLong(elements[2]) * TIME_FACTOR;

		return new TimeMessage(mtime, atime);
	}

	/**
	 * Writes message to the specified output stream.
	 *
	 * @param message message to write.
	 * @param out     output stream to send message to.
	 * @throws IOException on I/O errors.
	 */
	public void storeMessage(Message message, OutputStream out) throws IOException {
		assertSupported(message);

		StringBuffer buf = new StringBuffer();
		buf.append('T');
		// Division truncates, so 12999 ms is sent as 12. The frame is e.g. "T12 0 34 0\n", with
		// the second and fourth fields always 0.
		buf.append(((TimeMessage) message).getModificationTime() / TIME_FACTOR);
		buf.append(SP);
		buf.append(0);
		buf.append(SP);
		buf.append(((TimeMessage) message).getAccessTime() / TIME_FACTOR);
		buf.append(SP);
		buf.append(0);
		buf.append(EOL);

		out.write(buf.toString().getBytes(ENCODING));
	}

}
