package com.elrorio.util;

/**
 * Provides an auto-expanding byte buffer which can be appended to or located in.
 */
public final class Buffer
{
    /** Internal field containing the data. */
    private byte [] buffer;

    /** Internal field containing the length of the buffer. */
    private int index;

    /**
     * Constructs a new buffer with the supplied capacity.
     *
     * @param   capacity the initial capacity of the buffer
     */
    public Buffer (int capacity)
    {
        // index is the data length; bytes from index up to buffer.length are spare capacity.
        buffer = new byte [capacity];
        index  = 0;
    }

    /**
     * Returns the buffer associated with this <code>Buffer</code>.
     */
    public byte [] getBuffer ()
    {
        // This is the live backing array, usually longer than the data; only the first getLength()
        // bytes are meaningful, and growth replaces the array.
        return buffer;
    }

    /**
     * Returns the length of the data in the buffer.
     */
    public int getLength ()
    {
        return index;
    }

    /**
     * Returns the buffer capacity.
     */
    public int getCapacity ()
    {
        return buffer.length;
    }

    /**
     * Sets the length of the buffer, growing the storage if needed.
     *
     * @param   value the new length of the buffer
     * @throws  IllegalArgumentException if the value is less than 0
     */
    public void setLength (int value)
    {
        Assert.greaterOrEqual (value, 0, "Bad length value.");

        // Storage grows only past the capacity; a length raised within it exposes whatever bytes
        // were left there before.
        if (buffer.length < value)
        {
            // allocate takes the extra room beyond index. E.g. length 10, capacity 16, value 20:
            // allocate(10) finds 6 free and grows to (16 + 4) * 1.5 = 30.
            allocate (value - index);
        }

        index = value;
    }

    /**
     * Returns the amount of unused space in the buffer.
     */
    public int available ()
    {
        return buffer.length - index;
    }

    /**
     * Allocates the amount of space specified.
     *
     * @param   size the size of the extra buffer
     */
    public void allocate (int size)
    {
        // The test is strictly greater, so a request that exactly fills the free space still grows
        // the array.
        if (available () > size)
        {
            return;
        }

        // Get allocation size
        int needed = (size - available ());

        // Expand the buffer
        byte [] tmp = new byte [(int) ((buffer.length + needed) * 1.5)];
        // Only the data bytes are copied. E.g. capacity 10, length 8, size 5: needed is 3 and the
        // new capacity is (10 + 3) * 1.5 = 19.
        System.arraycopy (buffer, 0, tmp, 0, index);
        buffer = tmp;
    }

    /**
     * Appends a byte to the data.
     *
     * @param   data the byte
     */
    public Buffer append (byte data)
    {
        allocate (1);

        buffer [index] = data;
        index++;

        return this;
    }

    /**
     * Appends a data to the data.
     *
     * @param   data the data byte array
     * @param   off the offset of the data to be copied
     * @param   len the length of the data to be copied
     * @throws  IllegalArgumentException if the data, offset and length are invalid
     */
    public Buffer append (byte [] data, int off, int len)
    {
        Assert.isValidArray (data, off, len);

        allocate (len);
        System.arraycopy (data, off, buffer, index, len);
        index += len;

        return this;
    }

    /**
     * Appends a byte array to the data.
     *
     * @param   data the data to append
     */
    public Buffer append (byte [] data)
    {
        return append (data, 0, data.length);
    }

    /**
     * Inserts the supplied data at the specified index.
     *
     * @param   index the index where the data will be inserted. An index of 0
     *          will insert the data at the beginning of the buffer.
     * @param   data the data to be inserted
     * @param   off the offset of the data to be copied
     * @param   len the length of the data to be copied
     * @throws  IllegalArgumentException if the data, offset and length are invalid
     */
    public Buffer insert (int index, byte [] data, int off, int len)
    {
        // An index equal to the length inserts at the end.
        Assert.inRangeInclusive (index, 0, this.index, "Bad index.");
        Assert.isValidArray (data, off, len);
        int dataEndIndex = index + len;
        int movedDataLength = this.index - index;
        int totalDataLength = len + movedDataLength;

        // index + totalDataLength - this.index reduces to len, so exactly the inserted length is
        // requested.
        allocate (index + totalDataLength - this.index);
        // The tail moves first so the inserted bytes do not overwrite it; System.arraycopy handles
        // the overlapping move as if through a temporary copy.
        System.arraycopy (buffer, index, buffer, dataEndIndex, movedDataLength);
        System.arraycopy (data, off, buffer, index, len);
        this.index += len;

        return this;
    }

    /**
     * Returns the byte at the specified index.
     *
     * @param   index the index of the byte to return
     * @return  the byte at the specified index
     */
    public byte get (int index)
    {
        Assert.inRangeInclusive (index, 0, this.index - 1, "Bad index.");

        return buffer [index];
    }

    /**
     * Sets the byte at the specified index of the buffer.
     *
     * @param   data the data to be set
     * @param   index the index of the byte to set
     */
    public void set (byte data, int index)
    {
        // An index equal to the length appends and grows the data by one; anything beyond is
        // rejected.
        Assert.inRangeInclusive (index, 0, this.index, "Bad index.");

        if (index < this.index)
        {
            buffer[index] = data;
        }
        else
        {
            append(data);
        }
    }

    /**
     * Sets the specified byte array at the specified index of the buffer.
     *
     * @param   buf the data to be set
     * @param   offset the offset in the data array to start reading data from
     * @param   len the length of data to read from the data array
     * @param   index the index where the data should be written
     */
    public void set (byte [] buf, int offset, int len, int index)
    {
        Assert.isValidArray (buf, offset, len);
        Assert.inRangeInclusive (index, 0, this.index, "bad index");
        // needed is how far the write runs past the current end, e.g. length 10, index 8, len 5
        // gives 3.
        int needed = len - (this.index - index);

        if (needed > 0)
        {
            allocate (needed);
        }

        // Do the copy
        System.arraycopy (buf, offset, buffer, index, len);
        // The length grows only when the write runs past the end; writing inside the data keeps
        // whatever followed it.
        this.index = Math.max (this.index, index + len);
    }

    /**
     * Tests whether this data begins with the specified prefix.
     *
     * @param   data the prefix
     * @return  <b>true</b> if the <b>Buffer</b> begins with that prefix, or
     *          <b>false</b> otherwise, including when the supplied data is
     *          longer than this buffer length.
     */
    public boolean startsWith (byte [] data)
    {
        if (getLength () < data.length)
        {
            return false;
        }

        for (int i = 0; i < data.length; i++)
        {
            if (data [i] != get (i))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests whether this data ends with the specified suffix.
     *
     * @param   data the suffix
     * @return  <b>true</b> if the <b>Buffer</b> ends with that suffix, or
     *          <b>false</b> otherwise, including when the supplied data is
     *          longer than this buffer length.
     */
    public boolean endsWith (byte [] data)
    {
        if (getLength () < data.length)
        {
            return false;
        }

        // j starts at the first byte of the candidate suffix, e.g. length 10 and a 3-byte suffix
        // start at 7.
        for (int i = 0, j = getLength () - data.length; i < data.length; i++, j++)
        {
            if (data [i] != get (j))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the index within the buffer data of the specified byte.
     *
     * @param   data the data to locate
     * @return  the starting index of the specified data start or <b>-1</b> if
     *          no match was found
     */
    public int indexOf (byte data)
    {
        for (int i = 0; i < index; i++)
        {
            if (data == buffer [i])
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the last index within the buffer data of the specified byte.
     *
     * @param   data the data to locate
     * @return  the starting index of the specified data start or <b>-1</b> if
     *          no match was found
     */
    public int lastIndexOf (byte data)
    {
        for (int i = index - 1; i >= 0; i--)
        {
            if (data == buffer [i])
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Deletes all data in the buffer from the specified index onwards.
     *
     * @param   startIndex the index in the buffer data to start the deletion.
     *          This index becomes the new length of the buffer.
     * @throws  IllegalArgumentException if the value is less than 0 or not
     *          less than the length of the buffer
     */
    public Buffer delete (int startIndex)
    {
        // A start of 0 up to length - 1 is accepted, so an empty buffer rejects this call; bytes
        // are not cleared, only the length shrinks.
        Assert.inRangeInclusive (startIndex, 0, index - 1, "Bad start index.");

        // Done
        index = startIndex;

        return this;
    }

    /**
     * Deletes the data between start and end.
     *
     * @param   startIndex the index in the buffer data to start the deletion
     * @param   endIndex the index in the buffer data to end the deletion
     * @throws  IllegalArgumentException if the value is less than 0 or great
     *          than the length of the buffer
     */
    public Buffer delete (int startIndex, int endIndex)
    {
        // start must lie within 0..end and end within 0..length; start == end removes nothing. The
        // tail slides down over the gap, e.g. length 10 with delete(2, 5) leaves length 7.
        Assert.inRangeInclusive (startIndex, 0, endIndex, "Bad start index.");
        Assert.inRangeInclusive (endIndex, 0, index, "Bad end index.");

        // Do the deletion
        System.arraycopy (buffer, endIndex, buffer, startIndex, index - endIndex);

        // Clean up
        index -= (endIndex - startIndex);

        return this;
    }

    /**
     * Reverses the order of the stored data in place.
     */
    public Buffer reverse ()
    {
        // Swaps from both ends toward the middle; a middle byte of odd length stays put, and
        // lengths 0 or 1 do nothing.
        for (int i = 0, j = index - 1; i < j; i++, j--)
        {
            byte tmp  = buffer [i];
                 buffer [i] = buffer [j];
                 buffer [j] = tmp;
        }

        return this;
    }

    /**
     * Removes all data from the buffer.
     */
    public void reset ()
    {
        // The array and its old contents are kept; only the length is reset.
        index = 0;
    }

    /**
     * Copies the stored data into a new byte array.
     *
     * @param   offset the offset to start copying from
     * @param   length the amount of bytes to copy
     * @return  a non-<code>null</code> array of bytes containing the data
     */
    public byte [] toByteArray (int offset, int length)
    {
        // Always a new array, so later changes to this Buffer do not show in it.
        byte [] ret = new byte [length];
        System.arraycopy (buffer, offset, ret, 0, ret.length);
        return ret;
    }

    /**
     * Copies the stored data into a new byte array.
     *
     * @return  a non-<code>null</code> array of bytes containing the data
     */
    public byte [] toByteArray ()
    {
        return toByteArray (0, index);
    }

    /**
     * Converts a portion of the buffer to a string.
     *
     * @param   offset the index of the buffer to start copy from
     * @param   len the length of the stored data to use
     * @param   charset the charset to use
     * @return  a string representation of the data
     */
    public String toString (int offset, int len, String charset)
    {
        return StringTools.decode (buffer, offset, len, charset);
    }

    /**
     * Converts a portion of the buffer to a string.
     *
     * @param   offset the index of the data to start copy from
     * @param   charset the charset to use
     * @return  a string representation of the data
     */
    public String toString (int offset, String charset)
    {
        // The length runs from offset to the end of the data.
        return toString (offset, getLength () - offset, charset);
    }

    /**
     * Converts the buffer to a string.
     *
     * @param   charset the charset to use
     */
    public String toString (String charset)
    {
        return toString (0, getLength (), charset);
    }
}
