package com.elrorio.inet.ssh.types;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The SSH <code>byte</code> type (RFC 4251, section 5): one octet.
 */
public class SshByte {

    /**
     * Writes the low 8 bits of the given value.
     * @param value     value to write
     * @param out       stream to write to
     * @throws IOException
     */
    public static void writeIntTo(int value, OutputStream out) throws IOException {
        Assert.notNull(out);
        out.write(value & 0xff);
    }

}
