package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Sequence;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * PacketWriter - SFTP packet writer
 */
public final class PacketWriter
{

    final private OutputStream out;

    final private ByteArrayOutputStream outBuffer;
    final private Sequence sequence;

    private volatile boolean closed;

    /**
     * Creates a new PacketWriter
     *
     * @param out OutputStream object
     */
    public PacketWriter(OutputStream out)
    {
        outBuffer = new ByteArrayOutputStream();
        sequence = new Sequence();
        closed = false;

        Assert.notNull(out);
        this.out = out;
    }

    /**
     * Closes this writer and its underlying output stream
     */
    public synchronized void close()
    {
        // Closing twice is a no-op. The flag is set before the stream closes, so a failing close
        // still leaves the writer closed.
        if (isClosed()) return;
        closed = true;
        try
        {
            out.close();
        }
        catch (IOException ignore)
        {
        }
    }

    /**
     * Checks whether this writer was closed
     *
     * @return true if writer was closed
     */
    public synchronized boolean isClosed()
    {
        return closed;
    }

    public synchronized void writePacket(SftpPacket packet, String charset) throws SftpException
    {
        ensureNotClosed();

        // Ids are taken under the lock, so they follow the order in which packets are written.
        packet.setId(sequence.nextValue());
        try
        {
            SshUint32.writeIntTo(0, outBuffer); // reserve the place for length
            packet.writeTo(outBuffer, charset);
            byte[] tmp = outBuffer.toByteArray();
            // The length excludes its own 4-byte prefix. A 9-byte body makes a 13-byte buffer with
            // the big-endian prefix 00 00 00 09.
            int len = tmp.length - 4; // subtract reserved space
            tmp[0] = (byte) ((len >> 24) & 0xff);
            tmp[1] = (byte) ((len >> 16) & 0xff);
            tmp[2] = (byte) ((len >> 8) & 0xff);
            tmp[3] = (byte) ((len) & 0xff);
            out.write(tmp);
            out.flush();
        }
        catch (IOException e)
        {
            // I/O failures are rethrown as SftpException, keeping the original cause.
            throw new SftpException(e.getMessage(), e);
        }
        finally
        {
            // Reset even on failure so the next packet does not start with leftover bytes. The
            // shared buffer relies on this method being synchronized.
            outBuffer.reset();
        }
    }

    /**
     * Checks whether the writer is closed and throws IllegalStateException
     *
     * @see #isClosed()
     */
    private void ensureNotClosed()
    {
        if (isClosed())
            throw new IllegalStateException("reader is closed");
    }

}
