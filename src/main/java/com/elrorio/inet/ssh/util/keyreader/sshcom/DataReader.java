/*
 * Reads big-endian binary fields from a stream: 32-bit ints, length-prefixed byte strings and
 * bit-count-prefixed unsigned integers, used to unpack the decoded key blob and the nested key
 * data.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private static final String ENCODING = "US-ASCII";

    private final DataInputStream in;

    public DataReader(InputStream in) {
        Assert.notNull(in);

        this.in = new DataInputStream(in);
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    /**
     * The length is a 4-byte big-endian count; a negative count or one too large to allocate is
     * reported as an IOException whose message points at a corrupt file or wrong passphrase.
     */
    public byte[] readStringAsByteArray() throws IOException {
        try {
            int len = in.readInt();
            byte[] val = new byte[len];
            in.readFully(val);

            return val;
        }
        catch (NegativeArraySizeException e) {
            throw new IOException("file corrupted or bad passphrase");
        }
        catch (OutOfMemoryError e) {
            throw new IOException("file corrupted or bad passphrase");
        }
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), ENCODING);
    }

    public BigInteger readMpint() throws IOException {
        int bits = readInt();
        // Rounds the bit count up to whole bytes, e.g. 1024 bits gives 128 bytes and 1025 gives
        // 129; a count of 0 yields zero without reading.
        int bytes = (bits + 7) / 8;
        if (bytes == 0)
            return new BigInteger(new byte[1]);

        try {
            byte[] val = new byte[bytes];
            in.readFully(val);

            return new BigInteger(convertToPositive(val));
        }
        catch(NegativeArraySizeException e) {
            throw new IOException("file corrupted or bad passphrase");
        } catch(OutOfMemoryError e) {
            throw new IOException("file corrupted or bad passphrase");
        }
    }

    /**
     * The stored bytes are an unsigned magnitude, but BigInteger reads two's complement, so when
     * the top bit is set a zero byte is prepended, e.g. 0x80 becomes 0x00 0x80, which is 128
     * rather than -128.
     */
    private byte [] convertToPositive(byte [] val) {
        if (val.length >= 1 && (val[0] < 0)) {
            byte newVal [] = new byte[val.length + 1];
            System.arraycopy(val, 0, newVal, 1, val.length);
            return newVal;
        }

        return val;
    }
}
