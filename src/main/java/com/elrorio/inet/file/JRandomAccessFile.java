package com.elrorio.inet.file;

import java.io.IOException;

/**
 * An open {@code JFile} that reads and writes at a file pointer.
 */
public interface JRandomAccessFile {
    /**
     * Closes this file.
     * @throws IOException if an I/O error occurs
     */
    public void close() throws IOException;

    /**
     * @return the offset of the next read or write
     */
    public long getFilePointer();

    /**
     * @param filePointer the offset of the next read or write
     * @throws IOException if an I/O error occurs
     */
    public void setFilePointer(long filePointer) throws IOException;

    /**
     * Reads one byte.
     * @return the byte, or -1 at the end of the file
     * @throws IOException if an I/O error occurs
     */
    public int read() throws IOException;

    /**
     * Reads up to <i>b.length</i> bytes.
     * @param b the buffer
     * @return the number of bytes read, or -1 at the end of the file
     * @throws IOException if an I/O error occurs
     */
    public int read(byte[] b) throws IOException;

    /**
     * Reads up to <i>len</i> bytes.
     * @param b the buffer
     * @param off the start offset in the buffer
     * @param len the maximum number of bytes
     * @return the number of bytes read, or -1 at the end of the file
     * @throws IOException if an I/O error occurs
     */
    public int read(byte[] b, int off, int len) throws IOException;

    /**
     * Writes one byte.
     * @param b the byte
     * @throws IOException if an I/O error occurs
     */
    public void write(int b) throws IOException;

    /**
     * Writes all bytes of the buffer.
     * @param b the buffer
     * @throws IOException if an I/O error occurs
     */
    public void write(byte[] b) throws IOException;

    /**
     * Writes <i>len</i> bytes of the buffer.
     * @param b the buffer
     * @param off the start offset in the buffer
     * @param len the number of bytes
     * @throws IOException if an I/O error occurs
     */
    public void write(byte[] b, int off, int len) throws IOException;

    /**
     * @return the file that is open
     */
    public JFile getFile();
}
