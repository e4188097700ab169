package com.elrorio.util;

/**
 * Formats binary data as a hex string.
 * 
 * For example:<code>- HexFormat.formatData(new byte[] { 18, 1, 19 }) returns "12:01:13"
 *
 *
 */
public final class HexFormat implements BinaryDataFormat {

    /**
     * Default byte value separator (":").
     */
    public static final String DEFAULT_SEPARATOR = ":";
  
    /**
     * Formats binary data as a hex string. Simply calls 
     * {@link #formatData(byte[], int, int) formatData(data, 0, data.length)}
     * using default separator.
     * 
     * @param data Data
     * @return Formatted data
     */
    public static String formatData(byte[] data) {
        return formatData(data, 0, data.length);
    }

    /**
     * Formats binary data as a hex string. Simply calls 
     * {@link #formatData(byte[], int, int, String) formatData(data, offset, length, DEFAULT_SEPARATOR)}
     * 
     * @param data Data
     * @param offset Offset
     * @param length Length
     * @return Formatted data 
     */
    public static String formatData(byte[] data, int offset, int length) {
        return formatData(data, offset, length, DEFAULT_SEPARATOR);
    }

    /**
     * Formats binary data as a hex string. Simply calls 
     * {@link #formatData(byte[], int, int, String) formatData(data, 0, data.length, separator)}
     * 
     * @param data Data
     * @param separator Separator
     * @return Formatted data
     */
    public static String formatData(byte[] data, String separator) {
        return formatData(data, 0, data.length, separator);
    }

    /**
     * Formats binary data as a hex string. Simply calls 
     * <code>new {@link #HexFormat(String) HexFormat(separator)}.
           {@link #format(byte[], int, int) format}(data, offset, length)</code>.
     * 
     * @param data Data
     * @param offset Offset
     * @param length Length
     * @param separator Separator
     * @return Formatted data
     */
    public static String formatData(byte[] data, int offset, int length, 
                                    String separator) {
        return new HexFormat(separator).format(data, offset, length);
    }
    
    /**
     * Parses binary data from a hex string. Simply calls 
     * {@link #parseData(String, String) parseData(data, DEFAULT_SEPARATOR) }.
     * 
     * @param data Data
     * @return Parsed data
     * @exception IllegalArgumentException for illegal input data
     */
    public static byte[] parseData(String data) {
        return parseData(data, DEFAULT_SEPARATOR);
    }

    /**
     * Parses binary data from a hex string. Simply calls 
     * <code>new {@link #HexFormat(String) HexFormat(separator)}.
           {@link #parse(String) parse}(data)</code>.
     * 
     * @param data Data
     * @param separator Separator
     * @return Parsed data
     * @exception IllegalArgumentException for illegal input data
     */
    public static byte[] parseData(String data, String separator) {
        return new HexFormat(separator).parse(data);
    }
    
    /**
     * Never null. An empty separator makes parse read unseparated two-digit values.
     */
    private final String separator;

    /** 
     * Creates a new hex format with the given byte value separator. The separator
     * can be an empty string for no-separator format.
     * 
     * @param separator Separator
     */
    public HexFormat(String separator) {
        Assert.notNull(separator);
        this.separator = separator;
    }

    /** 
     * Creates a new hex format using default separator. Simply calls
     * {@link #HexFormat(String) HexFormat(DEFAULT_SEPARATOR)}.
     */
    public HexFormat() {
        this(DEFAULT_SEPARATOR);
    }

    /**
     * Formats binary data. Simply returns
     * {@link #format(byte[], int, int) format(data, 0, data.length)}.
     * 
     * @param data Data
     * @return Formatted data
     */
    public String format(byte[] data) {
        return format(data, 0, data.length);
    }
    
    /**
     * Formats binary data as a hex string.
     */
    public String format(byte[] data, int offset, int length) {
        // Each byte becomes two lowercase hex digits, with the separator only between values;
        // {(byte) 0xAB, 5} gives "ab:05" and a length of 0 gives "".
        Assert.isValidArray(data, offset, length);
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < length; i++) {
            if(i > 0)
                buf.append(separator);
            // Mask to 0..255 so a negative byte prints as two digits ("ff" for -1) instead of a
            // sign-extended int; values up to 0xf need the leading zero.
            if((data[offset + i] & 0xff) <= 0xf)
                buf.append('0');
            buf.append(Integer.toHexString(data[offset + i] & 0xff));
        }
        return buf.toString();
    }
    
    /**
     * Parses binary data from a hex string.
     */
    public byte[] parse(String data) {
        Assert.notNull(data);
        if(separator.length() == 0)
            return parseNonSeparatedValue(data);
        String[] values = StringTools.split(data, separator, false);
        byte[] bytes = new byte[values.length];
        // Base 16 accepts digits of either case, and a bad digit throws NumberFormatException,
        // which is an IllegalArgumentException. The cast keeps only the low 8 bits, so "1ff" gives
        // 0xff.
        for(int i = 0; i < values.length; i++)
            bytes[i] = (byte) Integer.parseInt(values[i], 16);
        return bytes;
    }

    /**
     * Two characters per byte. An odd trailing character forms a byte by itself: "abc" gives
     * {0xab, 0x0c}, and the size (3 + 1) / 2 = 2 leaves room for it.
     */
    private byte[] parseNonSeparatedValue(String data) {
        byte[] bytes = new byte[(data.length() + 1) / 2];
        for(int i = 0, b = 0; i < data.length(); i += 2) {
            String value = data.substring(i, (i + 2 <= data.length()) 
                            ? i + 2 : data.length());
            bytes[b++] = (byte) Integer.parseInt(value, 16);
        }
        return bytes;
    }
}
