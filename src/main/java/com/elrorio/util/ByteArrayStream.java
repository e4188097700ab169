package com.elrorio.util;

/**
 * Implements a buffer capable of writing and reading data with synchronized
 * access. The data is stored internally in a byte array.
 */
public class ByteArrayStream
{
    // Public static constants
    public static final int EOF = -1;

    /** Default length of the data array. */
    private static final int DEFAULT_LENGTH = 10;

    // Internal fields
    private byte []          buf      = null;
    /**
     * Unread data lies in buf from readPos up to writePos; bytes before readPos are consumed and
     * are dropped the next time the array is replaced.
     */
    private int              readPos  = 0;
    private int              writePos = 0;

    /**
     * Constructs a <code>ByteArrayStream</code> from the supplied data array.
     *
     * @param   data the data which should be used
     * @throws  IllegalArgumentException if the data is <code>null</code>
     */
    public ByteArrayStream (byte [] data)
    {
        Assert.notNull (data);

        // Cloned so later changes to the caller's array do not reach the stream; all of it starts
        // as unread.
        buf      = data.clone ();
        writePos = buf.length;

    }

    /**
     * Constructs an empty <code>ByteArrayStream</code>.
     *
     * @param   initialCapacity the initial capacity of the data array
     * @throws  NegativeArraySizeException if the length is negative
     */
    public ByteArrayStream (int initialCapacity)
    {
        buf = new byte [initialCapacity];
    }

    /**
     * Constructs an empty <code>ByteArrayStream</code>.
     */
    public ByteArrayStream ()
    {
        this (DEFAULT_LENGTH);
    }

    /** Returns the number of unread bytes contained in the stream. */
    public synchronized int available ()
    {
        return writePos - readPos;
    }

    /**
     * Writes a byte to the stream.
     *
     * @param   b the byte to write
     */
    public synchronized void write (int b)
    {
        adjustSpace (1);
        // Only the low eight bits of b are stored.
        buf [writePos++] = (byte) (b & 0xFF);
    }

    /**
     * Appends the data in the supplied data array to the stream.
     *
     * @param   b the data to write
     * @param   off the offset in the data array to start reading data from
     * @param   len the length of data to read from the data array
     * @throws  IllegalArgumentException if the data, offset and length are invalid
     */
    public synchronized void write (byte [] b, int off, int len)
    {
        Assert.isValidArray (b, off, len);

        adjustSpace (len);
        System.arraycopy (b, off, buf, writePos, len);
        writePos += len;
    }

    /**
     * Calls the <code>write (byte [], int, int)</code> method with the entire
     * contents of the supplied data array.
     *
     * @param   b the data to write
     */
    public void write (byte [] b)
    {
        write (b, 0, b.length);
    }

    /**
     * Returns a byte from the stream and advances the read position by one. If the
     * stream is empty then EOF (-1) is returned.
     */
    public synchronized int read ()
    {
        // Does the stream contain data?
        if (available () == 0)
        {
            return EOF;
        }

        // Masked to 0..255 so a data byte can never equal EOF (-1).
        return buf [readPos++] & 0xFF;
    }

    /**
     * Reads data from the stream into the specified data array.
     *
     * @param   b the data to read into
     * @param   off the offset in the data to start reading into
     * @param   len the maximum length of data to read
     * @return  the amount of bytes written into the array or EOF if the stream
     *          is empty.
     * @throws  IllegalArgumentException if the data, offset and length are invalid
     */
    public synchronized int read (byte [] b, int off, int len)
    {
        Assert.isValidArray (b, off, len);

        // Does the stream contain data?
        if (available () == 0)
        {
            // On an empty stream even a zero-length read returns EOF.
            return EOF;
        }

        // Calculate the amount of data to read
        int bytes = (available () > len) ? len : available ();

        // Do the copy
        System.arraycopy (buf, readPos, b, off, bytes);

        // Advance the read position
        readPos += bytes;

        return bytes;
    }

    /**
     * Calls the <code>read (byte [], int, int)</code> method with the entire
     * capacity of the supplied data array.
     *
     * @param   b the data which should be written to
     */
    public int read (byte [] b)
    {
        return read (b, 0, b.length);
    }

    /** Allocates the internal buffer as required. */
    private void adjustSpace (int len)
    {
        // Do we have enough space
        int freeSpace = buf.length - writePos;
        // Only the space after writePos counts here; space before readPos is reclaimed only when
        // the array is replaced below.
        if (freeSpace >= len)
        {
            return;
        }

        // Calculate the amount of space required
        int neededLength = available () + len;

        // Allocate the space and copy the elements
        int newLength;
        // Doubles from the current capacity until unread data plus len fits; a zero-length array
        // starts from DEFAULT_LENGTH, since doubling 0 never grows. E.g. capacity 10, 6 unread,
        // len 20: 26 needed gives 40.
        for (newLength = ((buf.length > 0) ? buf.length : DEFAULT_LENGTH); newLength < neededLength; newLength *= 2);

        // Allocate a new array and copy the data
        byte [] tmp = new byte [newLength];
        // Unread bytes move to the start of the new array, so readPos becomes 0 and writePos the
        // unread count.
        System.arraycopy (buf, readPos, tmp, 0, available ());

        // Replace the old array and update the write position
        int diff = available ();
        buf      = tmp;
        readPos  = 0;
        writePos = diff;
    }
}
