package com.elrorio.inet.ssh.types;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>boolean</code> type (RFC 4251, section 5): one octet, written as 0 or 1; any
 * non-zero octet reads as true.
 */
public class SshBoolean {

    /**
     * The true value.
     */
    public static final SshBoolean TRUE = new SshBoolean(true);

    /**
     * The false value.
     */
    public static final SshBoolean FALSE = new SshBoolean(false);


    /**
     * Reads a boolean from stream.
     * @param in        stream to read from
     * @return          false for a zero octet, else true
     * @throws IOException  EOFException at the end of the stream
     */
    public static boolean readBooleanFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return IOTools.read(in) != 0;
    }

    /**
     * Writes a boolean as 0 or 1.
     * @param value     value to write
     * @param out       stream to write to
     * @throws IOException
     */
    public static void writeBooleanTo(boolean value, OutputStream out) throws IOException {
        Assert.notNull(out);
        out.write(value ? 1 : 0);
    }


    private final boolean value;


    private SshBoolean(boolean value) {
        this.value = value;
    }

    /**
     * Writes this value to stream.
     * @param out       stream to write to
     * @throws IOException
     */
    public void writeTo(OutputStream out) throws IOException {
        writeBooleanTo(value, out);
    }

}
