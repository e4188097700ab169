package com.elrorio.inet.ssh.types;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>uint32</code> type (RFC 4251, section 5): four octets, most significant first.
 * Instances are values: equal numbers give equal objects, so they can serve as map keys.
 */
public class SshUint32 {

    /**
     * The largest uint32 value.
     */
    public static final long MAX_VALUE = 0xffffffffL;


    /**
     * Reads a uint32 as an unsigned number.
     * @param in        stream to read from
     * @return          value from 0 to 2^32-1
     * @throws IOException  EOFException at the end of the stream
     */
    public static long readLongFrom(InputStream in) throws IOException {
        return readIntFrom(in) & MAX_VALUE;
    }

    /**
     * Reads a uint32 as the raw 32 bits, so values of 2^31 and above come back negative.
     * @param in        stream to read from
     * @return          the 32 bits as a signed int
     * @throws IOException  EOFException at the end of the stream
     */
    public static int readIntFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return BigEndianBits.INSTANCE.getInt(IOTools.read(new byte[4], in), 0);
    }

    /**
     * Writes the low 32 bits of the given value.
     * @param value     value to write
     * @param out       stream to write to
     * @throws IOException
     */
    public static void writeLongTo(long value, OutputStream out) throws IOException {
        writeIntTo((int) value, out);
    }

    /**
     * Writes the 32 bits of the given value.
     * @param value     value to write
     * @param out       stream to write to
     * @throws IOException
     */
    public static void writeIntTo(int value, OutputStream out) throws IOException {
        Assert.notNull(out);
        out.write(BigEndianBits.INSTANCE.putInt(value, new byte[4], 0));
    }


    private final long value;


    /**
     * Creates the value from the low 32 bits of the given number.
     * @param value     number from 0 to 2^32-1
     */
    public SshUint32(long value) {
        this.value = value & MAX_VALUE;
    }

    /**
     * Gets the value as an int (the raw 32 bits).
     */
    public int intValue() {
        return (int) value;
    }

    /**
     * Writes this value to stream.
     * @param out       stream to write to
     * @throws IOException
     */
    public void writeTo(OutputStream out) throws IOException {
        writeLongTo(value, out);
    }

    public boolean equals(Object o) {
        return (o instanceof SshUint32) && ((SshUint32) o).value == value;
    }

    public int hashCode() {
        return (int) value;
    }

}
