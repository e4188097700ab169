/*
 * Reads primitives from a byte array at an offset and writes them into one, in a single byte order
 * per implementation. SshUint64 uses one big-endian instance to turn eight stream bytes into a
 * long and back.
 */
package com.elrorio.util;

/**
 * Reads primitives from and writes them into byte arrays in one byte order.
 */
public interface EndianBits
{
	public boolean getBoolean (byte [] buffer, int off);

	public char getChar (byte [] buffer, int off);

	public short getShort (byte [] buffer, int off);

	public int getInt (byte [] buffer, int off);

	public long getLong (byte [] buffer, int off);

	public float getFloat (byte [] buffer, int off);

	public double getDouble (byte [] buffer, int off);

	public byte [] putBoolean (boolean value, byte [] buffer, int off);

	public byte [] putChar (char value, byte [] buffer, int off);

	public byte [] putShort (short value, byte [] buffer, int off);

	public byte [] putInt (int value, byte [] buffer, int off);

	/**
	 * SshUint64 writes the returned array straight to its stream, so callers rely on it holding
	 * the value at the given offset.
	 */
	public byte [] putLong (long value, byte [] buffer, int off);

	public byte [] putFloat (float value, byte [] buffer, int off);

	public byte [] putDouble (double value, byte [] buffer, int off);
}
