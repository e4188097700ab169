package com.elrorio.inet.file;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is an output stream for writing data to a
 * {@code JFile}.
 */
public class JFileOutputStream extends OutputStream {
    /**
     * The file.
     */
    protected final JRandomAccessFile file;

    /**
     * Constructs a new {@code JFileOutputStream} for the
     * specified {@code JFile}. The file is created, or truncated if it exists.
     *
     * @param file the file.
     * @throws IOException if an I/O error occurs.
     */
    public JFileOutputStream(JFile file) throws IOException {
        this(file.getRandomAccessFile(getOpenFlags(true), getAccessType()));
    }

    /**
     * Constructs a new {@code JFileOutputStream} for the
     * specified {@code JFile}. The file is created if it does not exist and
     * is written from the given offset on, its other bytes kept.
     *
     * @param file the file.
     * @param off the offset in bytes to start from.
     * @throws IOException if an I/O error occurs.
     */
    public JFileOutputStream(JFile file, long off) throws IOException {
        this(file.getRandomAccessFile(getOpenFlags(false), getAccessType()));
        this.file.setFilePointer(off);
    }

    private static JFileOpenFlags getOpenFlags(boolean truncate) {
        JFileOpenFlags flags = new JFileOpenFlags();
        if (truncate) {
            flags.setCreateTruncate(true);
        } else {
            flags.setOpenOrCreate(true);
        }
        flags.setWriteLock(true);
        return flags;
    }

    private static JAcl.Mask getAccessType() {
        JAcl.Mask access = new JAcl.Mask();
        access.setWriteData(true);
        return access;
    }

    /**
     * Constructs a new {@code JFileOutputStream} for the
     * specified {@code JRandomAccessFile}.
     *
     * @param file the file.
     */
    public JFileOutputStream(JRandomAccessFile file) {
        Assert.notNull(file);

        this.file = file;
    }

    /**
     * Closes this output stream and the associated file.
     *
     * @throws IOException if an I/O error occurs.
     */
    public synchronized void close() throws IOException {
        file.close();
    }

    /**
     * Writes a byte to the underlying file.
     *
     * @param b the byte.
     * @throws IOException if an I/O error occurs.
     */
    public synchronized void write(int b) throws IOException {
        file.write(b);
    }

    /**
     * Writes <i>b.length</i> bytes to the underlying file.
     *
     * @param b the data.
     * @throws IOException if an I/O error occurs.
     */
    public synchronized void write(byte[] b) throws IOException {
        file.write(b);
    }

    /**
     * Writes <i>len</i> bytes from the array, starting at <i>off</i>, to the underlying file.
     *
     * @param b the data.
     * @param off the start offset of the data.
     * @param len the number of bytes to write.
     * @throws IOException if an I/O error occurs.
     */
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }
}
