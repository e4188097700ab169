/*
 * Adapts a JZlib stream to the Compression contract, deflating or inflating each buffer with a
 * partial flush. The stream and the output buffer live as long as the instance, so every update
 * call continues the same zlib stream. The direction is fixed either by the boolean constructor or
 * by init through the compress or decompress mode.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

@SuppressWarnings("deprecation")
public class ZlibCompression extends Compression {
    public static final String ALGORITHM = "zlib";
    private boolean isComressor = false;

    /**
     * The stream field is already built when this body runs, because field initializers run before
     * it. This path sets up the stream directly without calling init, so getMode stays 0.
     */
    public ZlibCompression(boolean comressor) {
        super(ALGORITHM);
        isComressor = comressor;
        if (isComressor)
            stream.deflateInit(JZlib.Z_DEFAULT_COMPRESSION); // default compression level
        else
            stream.inflateInit();
    }

    public ZlibCompression() {
        super(ALGORITHM);
    }

    /**
     * Sets the mode first; any mode other than COMPRESS_MODE sets up inflation.
     */
    public void init(int opmode) {
        super.init(opmode);
        if (opmode == COMPRESS_MODE)
            initCompressor();
        else
            initDecompressor();
    }

    public void initCompressor() {
        stream.deflateInit(JZlib.Z_DEFAULT_COMPRESSION); // default compression level
        isComressor = true;
    }

    public void initDecompressor() {
        stream.inflateInit();
        isComressor = false;
    }

    public String getAlgorithm() {
        return ALGORITHM;
    }

    private static final int BUF_SIZE = 4096 * 32;

    private final ZStream stream = new ZStream();
    private final byte[] buf = new byte[BUF_SIZE];

    /**
     * A null data array fails on data.length.
     */
    public byte[] update(byte[] data) {
        return update(data, 0, data.length);
    }

    /**
     * Each call points the stream at the given input and at the start of buf, then runs one flush.
     * Any status but Z_OK throws. The result is a new array holding only the bytes produced, at
     * most BUF_SIZE, which is BUF_SIZE minus avail_out after the call.
     */
    public byte[] update(byte[] data, int offset, int length) {
        stream.next_in = data;
        stream.next_in_index = offset;
        stream.avail_in = length;
        stream.next_out = buf;
        stream.next_out_index = 0;
        stream.avail_out = BUF_SIZE;
        // partial flush; a status other than 0 (OK) is an error
        int status = isComressor ? stream.deflate(JZlib.Z_PARTIAL_FLUSH) : stream.inflate(JZlib.Z_PARTIAL_FLUSH);
        if (status != JZlib.Z_OK)
            throw new RuntimeException("Comression error.");
        int outputlen = BUF_SIZE - stream.avail_out;
        byte[] result = new byte[outputlen];
        System.arraycopy(buf, 0, result, 0, outputlen);
        return result;
    }
}
