/*
 * Reads and writes Java primitives in a byte array at a given offset, most significant byte first.
 * Each getter builds its value by masking and shifting bytes. Each putter splits a value with
 * unsigned right shifts and returns the same array it was given. The float and double forms go
 * through their raw bit patterns by way of the int and long methods. No state is held, so the one
 * shared instance can serve every caller.
 */
package com.elrorio.util;

public class BigEndianBits implements EndianBits
{
	// instance
	public static EndianBits INSTANCE = new BigEndianBits ();

	// methods
	@Override
    public boolean getBoolean (byte [] buffer, int off)
	{
		// Any nonzero byte reads as true, while putBoolean writes only 1 or 0.
		return buffer [off] != 0;
	}

	@Override
    public char getChar (byte [] buffer, int off)
	{
		char value;

		// Masking with 0xFF stops sign extension, because the byte 0x80 is -128 and would
		// otherwise set every high bit; bytes 0x12, 0x34 give 0x1234.
		value = (char) ( (buffer [off + 0] & 0xFF) << 8);
		value |= buffer [off + 1] & 0xFF;

		return value;
	}

	@Override
    public short getShort (byte [] buffer, int off)
	{
		short value;

		value = (short) ( (buffer [off + 0] & 0xFF) << 8);
		value |= buffer [off + 1] & 0xFF;

		return value;
	}

	@Override
    public int getInt (byte [] buffer, int off)
	{
		int value;

		value = (buffer [off + 0] & 0xFF) << 24;
		value |= (buffer [off + 1] & 0xFF) << 16;
		value |= (buffer [off + 2] & 0xFF) << 8;
		value |= (buffer [off + 3] & 0xFF);

		return value;
	}

	@Override
    public long getLong (byte [] buffer, int off)
	{
		long value;

		// The 0xFFL mask widens to long before shifting; an int shift by 56 would use only the low
		// five bits of the count and land at bit 24.
		value = (buffer [off + 0] & 0xFFL) << 56;
		value |= (buffer [off + 1] & 0xFFL) << 48;
		value |= (buffer [off + 2] & 0xFFL) << 40;
		value |= (buffer [off + 3] & 0xFFL) << 32;
		value |= (buffer [off + 4] & 0xFFL) << 24;
		value |= (buffer [off + 5] & 0xFFL) << 16;
		value |= (buffer [off + 6] & 0xFFL) << 8;
		value |= 0xFFL & buffer [off + 7];

		return value;
	}

	@Override
    public float getFloat (byte [] buffer, int off)
	{
		// The four bytes are reinterpreted as float bits, so putFloat followed by getFloat returns
		// the exact same bit pattern, NaN payloads included.
		return Float.intBitsToFloat (getInt (buffer, off));
	}

	@Override
    public double getDouble (byte [] buffer, int off)
	{
		return Double.longBitsToDouble (getLong (buffer, off));
	}

	@Override
    public byte [] putBoolean (boolean value, byte [] buffer, int off)
	{
		buffer [off] = (byte) (value ? 1 : 0);
		return buffer;
	}

	@Override
    public byte [] putChar (char value, byte [] buffer, int off)
	{
		// The cast keeps only the low eight bits, so 0x1234 is written as 0x12 then 0x34.
		buffer [off + 0] = (byte) (value >>> 8);
		buffer [off + 1] = (byte) value;
		return buffer;
	}

	@Override
    public byte [] putShort (short value, byte [] buffer, int off)
	{
		buffer [off + 0] = (byte) (value >>> 8);
		buffer [off + 1] = (byte) value;
		return buffer;
	}

	@Override
    public byte [] putInt (int value, byte [] buffer, int off)
	{
		buffer [off + 0] = (byte) (value >>> 24);
		buffer [off + 1] = (byte) (value >>> 16);
		buffer [off + 2] = (byte) (value >>> 8);
		buffer [off + 3] = (byte) value;
		return buffer;
	}

	@Override
    public byte [] putLong (long value, byte [] buffer, int off)
	{
		buffer [off + 0] = (byte) (value >>> 56);
		buffer [off + 1] = (byte) (value >>> 48);
		buffer [off + 2] = (byte) (value >>> 40);
		buffer [off + 3] = (byte) (value >>> 32);
		buffer [off + 4] = (byte) (value >>> 24);
		buffer [off + 5] = (byte) (value >>> 16);
		buffer [off + 6] = (byte) (value >>> 8);
		buffer [off + 7] = (byte) value;
		return buffer;
	}

	@Override
    public byte [] putFloat (float value, byte [] buffer, int off)
	{
		return putInt (Float.floatToIntBits (value), buffer, off);
	}

	@Override
    public byte [] putDouble (double value, byte [] buffer, int off)
	{
		return putLong (Double.doubleToLongBits (value), buffer, off);
	}
}
