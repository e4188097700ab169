package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads SSH wire values from a stream; the counterpart of SshWriter.
 */
public class SshReader {

    private final InputStream in;


    public SshReader(InputStream in) {
        Assert.notNull(in);
        this.in = in;
    }


    /**
     * @throws java.io.EOFException at the end of the stream
     */
    public int readByte() throws IOException {
        return IOTools.read(in);
    }

    public long readUint32() throws IOException {
        return SshUint32.readLongFrom(in);
    }

}
