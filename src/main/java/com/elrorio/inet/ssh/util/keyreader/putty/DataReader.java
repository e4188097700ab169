/*
 * Reads length-prefixed fields from an SSH-style binary blob: a 4-byte big-endian length followed
 * by that many bytes, returned raw, as US-ASCII text or as a signed big integer.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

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

    
    public byte[] readStringAsByteArray() throws IOException {

        try {

            int length = in.readInt();
            // A negative length, or one too large to allocate, becomes the IOException below, and
            // fewer remaining bytes than the length makes readFully throw EOFException.
            byte[] data = new byte[length];
            in.readFully(data);
            return data;

        } catch (NegativeArraySizeException e) {
            throw new IOException("file corrupted or bad passphrase");
        } catch (OutOfMemoryError e) {
            throw new IOException("file corrupted or bad passphrase");
        }

    }

    
    public String readString() throws IOException {
        return new String(readStringAsByteArray(), ENCODING);
    }

    
    public BigInteger readMpint() throws IOException {
        // The bytes are two's-complement big-endian, so a leading zero byte keeps a value with its
        // high bit set positive.
        return new BigInteger(readStringAsByteArray());
    }

}
