package com.elrorio.inet.file;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is an input stream for reading data from a
 * {@code JFile}.
 */
public class JFileInputStream extends InputStream {
    /**
     * The file.
     */
    protected final JRandomAccessFile file;

    /**
     * Constructs a new {@code JFileInputStream} for the
     * specified {@code JFile}.
     *
     * @param file the file.
     * @throws IOException if an I/O error occurs.
     */
    public JFileInputStream(JFile file) throws IOException {
        // Starts reading at byte 0 of the file.
        this(file, 0);
    }

    /**
     * Constructs a new {@code JFileInputStream} for the
     * specified {@code JFile}.
     *
     * @param file the file.
     * @param off the offset in bytes to start from.
     * @throws IOException if an I/O error occurs.
     */
    public JFileInputStream(JFile file, long off) throws IOException {
        // Opens an existing file with a read lock and only ReadData access. The stream owns the
        // resulting random access file and closes it in close().
        this(file.getRandomAccessFile(getOpenFlags(), getAccessType()));
        // The offset is applied after opening, so the first read starts at byte off. For example,
        // off = 100 skips bytes 0 to 99.
        this.file.setFilePointer(off);
    }

    /**
     * A new flags object is made for each call, so no two streams share a mutable instance.
     */
    private static JFileOpenFlags getOpenFlags() {
        JFileOpenFlags flags = new JFileOpenFlags();
        flags.setOpenExisting(true);
        flags.setReadLock(true);
        return flags;
    }

    private static JAcl.Mask getAccessType() {
        JAcl.Mask access = new JAcl.Mask();
        access.setReadData(true);
        return access;
    }

    /**
     * Constructs a new {@code JFileInputStream} for the
     * specified {@code JRandomAccessFile}.
     *
     * @param file the file.
     */
    public JFileInputStream(JRandomAccessFile file) {
        // The file pointer is not moved, so reading continues from wherever this file is already
        // positioned.
        Assert.notNull(file);

        this.file = file;
    }

    /**
     * Closes this input stream and the associated file.
     *
     * @throws IOException if an I/O error occurs.
     */
    public synchronized void close() throws IOException {
        // Also closes a file passed in by the caller, so that file cannot be used after this
        // stream is closed.
        file.close();
    }

    /**
     * Reads the next byte of data from the underlying file.
     *
     * @return the value returned by the underlying file's {@code read()}.
     * @throws IOException if an I/O error occurs.
     */
    public synchronized int read() throws IOException {
        // The lock is on this stream. It keeps reads made through the stream from interleaving,
        // but reads made directly on the file are not covered.
        return file.read();
    }

    /**
     * Reads some number of bytes from the underlying file and stores
     * them into the specified buffer array <i>b</i>.
     *
     * @param b the buffer into which the data is read.
     * @return the value returned by the underlying file's {@code read(byte[])}.
     * @throws IOException if an I/O error occurs.
     */
    public synchronized int read(byte[] b) throws IOException {
        return file.read(b);
    }

    /**
     * Reads up to <i>len</i> bytes of data from the underlying file
     * into an array of bytes.
     *
     * @param b the buffer into which the data is read.
     * @param off the start offset of the data.
     * @param len the maximum number of bytes read.
     * @return the value returned by the underlying file's
     *         {@code read(byte[], int, int)}.
     * @throws IOException if an I/O error occurs.
     */
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        // Passed through unchanged, so the checks on off and len and the end-of-file value all
        // come from the file's own read.
        return file.read(b, off, len);
    }
}
