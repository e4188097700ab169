/*
 * Collects big-endian ints in an in-memory buffer and hands them back as bytes.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteArrayDataWriter {

    private final ByteArrayOutputStream buffer;
    private final DataOutput out;


    public ByteArrayDataWriter() {
        buffer = new ByteArrayOutputStream();
        out = new DataOutputStream(buffer);
    }

    
    public void writeInt(int value) throws IOException {
        out.writeInt(value);
    }

    
    public byte[] toByteArray() {
        byte[] data = buffer.toByteArray();
        // The buffer is reset, so the next call returns only what was written after this one.
        buffer.reset();
        return data;
    }

}
