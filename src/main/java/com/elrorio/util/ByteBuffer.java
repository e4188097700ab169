/*
 * Holds a growable run of bytes at the front of an array, with a count of how many are valid.
 * Every append path ends in append(byte[],int,int), which calls expand to grow the array before
 * copying. Reads, searches and comparisons look only at the valid bytes, never the spare capacity.
 * The byte[] constructor keeps the given array as its storage and counts its whole length as data.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;

public class ByteBuffer
{
	// private static variables
	private static int			alloc = 8096;

	// private members
	private byte []				buffer;
	/**
	 * Number of valid bytes; positions from here to buffer.length are spare capacity.
	 */
	private int					bytes = 0;

	// c'tors
	public ByteBuffer ()
	{
		// Starts with the class default capacity of 8096 bytes.
		this (alloc);
	}

	public ByteBuffer (int alloc)
	{
		buffer = new byte [alloc];
	}

	public ByteBuffer (byte [] buffer)
	{
		this.buffer = buffer;
		bytes += buffer.length;
	}

	public void append (ByteBuffer buf)
	{
		byte [] data = buf.toByteArray ();
		append (data);
	}

	public void append (byte [] buf, int offset, int len)
	{
		if (buf != null)
		{
			// A null array is ignored; expand reallocates only when the new total exceeds the
			// current capacity.
			expand (bytes + len);

			for (int i = 0; i < len; i++)
			{
				buffer [bytes++] = buf [offset + i];
			}
		}
	}

	public void append (byte [] buf)
	{
		if (buf != null)
		{
			append (buf, 0, buf.length);
		}
	}

	public void append (byte b)
	{
		byte [] buf = new byte [1];
		buf [0] = b;

		append (buf, 0, buf.length);
	}

	public void append (String data, String encoding) throws UnsupportedEncodingException
	{
		byte [] d = null;

		if (data != null)
		{
			if (encoding != null)
			{
				d = data.getBytes (encoding);
			}
			else
			{
				d = data.getBytes ();
			}

			append (d);
		}
	}

	public void append (char [] data)
	{
		for (int i = 0; i < data.length; i++)
		{
			append (data [i]);
		}
	}

	public void append (char c)
	{
		// The cast keeps only the low eight bits of the char, so U+20AC is stored as 0xAC.
		byte b = (byte) c;
		append (b);
	}

	// build space as required
	private void expand (int size)
	{
		if (size > buffer.length)
		{
			// New capacity is 10% above the requested size, so a request for 100 bytes allocates
			// 110; only the bytes in use are copied across.
			byte [] tmp = new byte [(int) (size * 1.1)];
			System.arraycopy (buffer, 0,  tmp, 0, bytes);

			buffer = tmp;
		}
	}

	// returns a byte [] made up of information stored in the buffer
	public byte [] toByteArray ()
	{
		byte [] data = new byte [bytes];
		System.arraycopy (buffer, 0, data, 0, bytes);

		return data;
	}

	// overloads the toString method to return a string representation of the raw data
	public String toString ()
	{
		// Decodes with the platform default charset.
		return new String (buffer, 0, bytes);
	}

	public String toString (String encoding) throws UnsupportedEncodingException
	{
		return new String (buffer, 0, bytes, encoding);
	}

	// returns the length of this buffer
	public int length ()
	{
		return bytes;
	}

	public ByteBuffer getBuffer (int start, int end)
	{
		// Any failure is caught, such as end before start or a range past the array, and an empty
		// buffer with default capacity is returned instead.
		int len = end - start;

		try
		{
			byte [] data = new byte [len];

			System.arraycopy (buffer, start, data, 0, len);
			return new ByteBuffer (data);
		}
		catch (Exception e)
		{
		}

		return new ByteBuffer ();
	}

	public ByteBuffer getBuffer (int start)
	{
		return getBuffer (start, bytes);
	}

	public int indexOf (byte data, int begin)
	{
		byte [] b = new byte [1];
		b [0] = data;

		return indexOf (b, begin);
	}

	public int indexOf (byte data)
	{
		return indexOf (data, 0);
	}

	public synchronized int indexOf (byte [] data, int begin)
	{
		// Stays -1 when begin is at or past the length or no match is found.
		int index = -1;
		int matches = 0;

		for (int i = begin; i < bytes; i++)
		{
			byte b = buffer [i];

			if (data [matches] == b)
			{
				matches ++;
			}
			else
			{
				// Start again one byte after the start of the partial match, so "aab" is found in
				// "aaab".
				i -= matches;
				matches = 0;
			}

			if (matches == data.length)
			{
				// i is the index of the last matched byte, so a two-byte pattern whose match ends
				// at 5 starts at 5 - 2 + 1 = 4.
				index = i - data.length + 1;
				break;
			}
		}

		return index;
	}

	public int indexOf (byte [] data)
	{
		return indexOf (data, 0);
	}

	public int indexOf (String str, String encoding, int begin) throws UnsupportedEncodingException
	{
		byte [] data = str.getBytes (encoding);
		return indexOf (data, begin);
	}

	public boolean contains (byte [] data, boolean matchAll)
	{
		boolean contains = false;

		// Without matchAll, the result is true if any single byte of data appears anywhere; with
		// it, the whole sequence must appear in order.
		if (! matchAll)
		{
			for (int i = 0; i < data.length; i++)
			{
				if (indexOf (data [i]) != -1)
				{
					contains = true;
					break;
				}
			}
		}
		else
		{
			contains = (indexOf (data) != -1);
		}

		return contains;
	}

	public boolean contains (byte [] data)
	{
		return contains (data, false);
	}

	public int indexOf (String str, String encoding) throws UnsupportedEncodingException
	{
		return indexOf (str, encoding, 0);
	}

	public boolean startsWith (String str, String encoding) throws UnsupportedEncodingException
	{
		// The whole buffer is decoded first, so the test compares strings, not raw bytes.
		String s = toString (encoding);
		return s.startsWith (str);
	}

	public boolean endsWith (String str, String encoding) throws UnsupportedEncodingException
	{
		String s = toString (encoding);
		return s.endsWith (str);
	}

	public boolean equals (String str, String encoding) throws UnsupportedEncodingException
	{
		String s = toString (encoding);
		return s.equals (str);
	}

	public boolean equals (Object obj)
	{
		if (obj instanceof ByteBuffer)
		{
			// Only valid bytes are compared, so spare capacity and array size make no difference.
			boolean equal = false;

			byte [] data1 = ((ByteBuffer) obj).toByteArray ();
			byte [] data2 = toByteArray ();

			if (data1.length == data2.length)
			{
				equal = true;

				for (int i = 0; i < data1.length; i++)
				{
					byte b1 = data1 [i];
					byte b2 = data2 [i];

					if (b1 !=  b2)
					{
						equal = false;
						break;
					}
				}
			}

			return equal;
		}

		return false;
	}

	// equal buffers hold the same bytes, so they hash alike
	public int hashCode ()
	{
		return java.util.Arrays.hashCode (toByteArray ());
	}
}
