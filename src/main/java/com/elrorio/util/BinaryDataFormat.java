package com.elrorio.util;

/**
 * Interface for parsing and formatting data as a string.
 */
public interface BinaryDataFormat
{
	/**
	 * Formats the supplied data as a string.
	 *
	 * @param	data the data to format
	 * @return	a string representation of the data
	 */
	String format (byte [] data);

	/**
	 * Parses the supplied string into a byte array.
	 *
	 * @param	str the string to parse
	 */
	byte [] parse (String str);
}
