package com.elrorio.inet.ssh.types;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * The SSH <code>mpint</code> type (RFC 4251, section 5): a string holding the two's complement
 * value, most significant octet first, with no needless leading octets. Zero is the empty string.
 */
public class SshMpint {

    /**
     * Reads an mpint.
     * @param in        stream to read from
     * @return          the number
     * @throws IOException
     */
    public static BigInteger readBigIntegerFrom(InputStream in) throws IOException {
        byte[] data = SshString.readValue(in);
        return (data.length == 0) ? BigInteger.ZERO : new BigInteger(data);
    }

    /**
     * Writes an mpint; a positive number with its top bit set gets a leading zero octet.
     * @param value     number to write
     * @param out       stream to write to
     * @throws IOException
     */
    public static void writeBigIntegerTo(BigInteger value, OutputStream out) throws IOException {
        Assert.notNull(value);
        // toByteArray gives the minimal two's complement form, but [0] for zero.
        SshString.writeValue((value.signum() == 0) ? new byte[0] : value.toByteArray(), out);
    }

}
