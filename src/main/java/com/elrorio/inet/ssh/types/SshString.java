package com.elrorio.inet.ssh.types;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>string</code> type (RFC 4251, section 5): a uint32 length followed by that many
 * octets.
 */
public class SshString {

    /**
     * Reads a string as raw octets.
     * @param in        stream to read from
     * @return          the octets
     * @throws IOException  EOFException at the end of the stream; IOException for a length of
     *                      2^31 or more
     */
    public static byte[] readValue(InputStream in) throws IOException {
        int length = SshUint32.readIntFrom(in);
        if (length < 0)
            throw new IOException("bad string length: " + (length & SshUint32.MAX_VALUE));
        return IOTools.read(new byte[length], in);
    }

    /**
     * Reads a string and decodes it with the given character set.
     * @param in        stream to read from
     * @param charset   character set name
     * @return          decoded string
     * @throws IOException
     */
    public static String readValue(InputStream in, String charset) throws IOException {
        Assert.notNull(charset);
        return new String(readValue(in), charset);
    }

    /**
     * Writes the octets with their length.
     * @param value     octets to write
     * @param out       stream to write to
     * @throws IOException
     */
    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        Assert.notNull(value);
        SshUint32.writeIntTo(value.length, out);
        out.write(value);
    }

    /**
     * Encodes the string with the given character set and writes it with its length.
     * @param value     string to write
     * @param charset   character set name
     * @param out       stream to write to
     * @throws IOException
     */
    public static void writeValue(String value, String charset, OutputStream out) throws IOException {
        Assert.notNull(value);
        Assert.notNull(charset);
        writeValue(value.getBytes(charset), out);
    }

}
