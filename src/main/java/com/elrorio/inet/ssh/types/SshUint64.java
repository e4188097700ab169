package com.elrorio.inet.ssh.types;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>uint64</code> type (RFC 4251, section 5): eight octets, most significant first.
 */
public class SshUint64 {

    /**
     * Reads a uint64 as the raw 64 bits.
     * @param in        stream to read from
     * @return          the 64 bits as a signed long
     * @throws IOException  EOFException at the end of the stream
     */
    public static long readLongFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return BigEndianBits.INSTANCE.getLong(IOTools.read(new byte[8], in), 0);
    }

    /**
     * Writes the 64 bits of the given value.
     * @param value     value to write
     * @param out       stream to write to
     * @throws IOException
     */
    public static void writeLongTo(long value, OutputStream out) throws IOException {
        Assert.notNull(out);
        out.write(BigEndianBits.INSTANCE.putLong(value, new byte[8], 0));
    }

}
