package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes SSH wire values to a stream.
 */
public class SshWriter {

    private final OutputStream out;


    public SshWriter(OutputStream out) {
        Assert.notNull(out);
        this.out = out;
    }


    /**
     * Writes the low 8 bits of the value.
     */
    public void writeByte(int value) throws IOException {
        SshByte.writeIntTo(value, out);
    }

    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, out);
    }

}
