package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * String tools static methods container
 */
public final class StringTools {
    /**
     * Splits into words string using specified separators.
     *
     * @param source          string to be split
     * @param separators      separators list
     *
     * @param allowEmptyTokens
     *
     * @return array of words
     */
    public static String[] split(final String source, final String separators, boolean allowEmptyTokens) {
        // Each separator ends a token, and the loop's ++i skips it. For example, "a,,b" with ","
        // gives [a, "", b] when empty tokens are allowed and [a, b] otherwise. A leading separator
        // can yield an empty first token, but a trailing one adds no empty last token. An empty
        // source gives an empty array.
        Assert.notNull(source);

        List ret = new ArrayList ();
        StringBuffer word = new StringBuffer ();
        int size = source.length();

        for (int i = 0; i < size; ++i) {
            while (i < size && separators.indexOf(source.charAt(i)) < 0) {
                word.append(source.charAt(i++));
            }

            final String token = word.toString();
            word.setLength(0);
            if (token.length() > 0 || allowEmptyTokens) {
                ret.add(token);
            }
        }

        return (String[])ret.toArray(new String[ret.size()]);
    }
    /**
     * Splits into words string using specified separators. But information between quotes chars will taken as one word.
     *
     *
     * @param source          string to be split
     * @param separators      separators list
     * @param openQuote       opening quote char
     * @param closingQuote    closing quote char
     * @param allowEmptyTokens
     *
     * @return array of words
     */
    public static String[] splitQuoted (final String source,
                                                     final String separators, char openQuote, char closingQuote,
                                                     boolean allowEmptyTokens) {

        // Quote chars must not be separators, or one char would be both. The quotes are dropped
        // and separators between them are kept. For example, a "b c" d with " " and '"' gives [a,
        // b c, d]. Open and close may be the same char. An unclosed quote takes the rest of the
        // source into the last word.
        Assert.isTrue(separators.indexOf(openQuote) < 0 && separators.indexOf(closingQuote) < 0, "bad quotes/separators");

        List ret = new ArrayList ();

        StringBuffer word = new StringBuffer ();
        boolean quoted = false;
        int size = source.length();
        for (int i = 0; i < size; ++i) {
            if (separators.indexOf(source.charAt(i)) >= 0 && !quoted) {

                if (word.length() > 0 || allowEmptyTokens)
                    ret.add(word.toString());

                word.setLength(0);

            } else if (source.charAt(i) == openQuote && !quoted) {

                quoted = true;

            } else if (source.charAt(i) == closingQuote && quoted) {

                quoted = false;

            } else {

                word.append(source.charAt(i));

            }
        }

        if (word.length() > 0 || allowEmptyTokens)
            ret.add(word.toString());

        return (String[]) ret.toArray(new String[ret.size()]);
    }
    /**
     * Splits server command into words.
     *
     * @param source string to be split
     * @param separators separators list
     * @param openQuotes opened quotes list
     * @param closingQuotes closed quotes list
     *
     * @return string array of words
     */
    public static String[] splitQuoted (final String source,
                                        final String separators, String openQuotes, String closingQuotes) {

        // Runs of separators are skipped, so separators alone never produce empty tokens, while ""
        // still yields one. Inside quotes, two adjacent closing-quote chars stand for one literal
        // char, so "a""b" gives a"b. Text right after a closing quote starts a new token.
        List ret = new ArrayList();
        StringBuffer word = new StringBuffer();

        int size = source.length();
        for (int i = 0; i < size; ++i) {
            while (i < size && separators.indexOf(source.charAt(i)) >= 0) {
                i++;
            }

            if (i >= size)
                break;

            if (openQuotes.indexOf(source.charAt(i)) != -1) {
                ++i;
                while (i < size) {
                    if (closingQuotes.indexOf(source.charAt(i)) != -1) {
                        if (i < size - 1 && closingQuotes.indexOf(source.charAt(i+1)) != -1) {
                            ++i;
                        } else {
                            break;
                        }
                    }
                    word.append(source.charAt(i++));
                }
            } else {
                while (i < size && separators.indexOf(source.charAt(i)) < 0) {
                    word.append(source.charAt(i++));
                }
            }

            ret.add(word.toString());
            word.setLength(0);
        }

        return (String[]) ret.toArray(new String[ret.size()]);
    }
    /**
     * Combines passed strings into single one using specified separator.
     *
     * @param separator separator to be used to separate each entry in array
     * @param entries array of strings to be combined into single string
     *
     * @return combined string
     */
    public static String combine(final String separator, final String[] entries) {
        // A null array gives "". The separator goes only between entries, so {"a","b"} with ","
        // gives "a,b".
        if (entries == null) {
            return "";
        }

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < entries.length; ++i) {
            if (i > 0) {
                buf.append(separator);
            }

            buf.append(entries[i]);
        }

        return buf.toString();
    }
    /**
     * Combines passed strings into single one using specified separator.
     *
     * @param separator separator to be used to separate each entry in list
     * @param entries   collection of strings to be combined into single string
     *
     * @return combined string
     */
    public static String combine(final String separator, final Collection entries) {
        if (entries == null) {
            return "";
        }

        StringBuffer buf = new StringBuffer();

        int i = 0;
        // i counts entries only so the separator is skipped before the first one.
        for (final Iterator it = entries.iterator(); it.hasNext(); ++i) {
            if (i > 0) {
                buf.append(separator);
            }

            buf.append(it.next());
        }

        return buf.toString();
    }
    /**
     * Gets the first word from specified line of text using specified separator chars.
     *
     * @param line string
     * @param separators separators chars set
     *
     * @return first word from text line or empty string.
     */
    public static String getFirstWord(final String line, final String separators) {
        StringBuffer word = new StringBuffer();

        int i = 0;
        // Leading separators are not skipped, so a line that starts with a separator gives "".
        while (i < line.length() && separators.indexOf(line.charAt(i)) < 0) {
            word.append(line.charAt(i++));
        }

        return word.toString();
    }
    /**
     * Gets the first word from specified line of text according using specified separator.
     *
     * @param line string
     * @param separator separator char
     *
     * @return first word from text line or the whole line if separator is absent.
     */
    public static String getFirstWord(final String line, final char separator) {
        int separatorIndex = line.indexOf(separator);
        return separatorIndex >= 0 ? line.substring(0, separatorIndex) : line;
    }

    /**
     * Strips leading and ending quotes from string. If string doesn't contain
     * leading or ending quote then it will be ommited.
     *
     * @param source     string
     * @param openQuote  opeinig quote
     * @param closeQuote closing quote
     *
     * @return striped string
     */
    public static String strip(final String source, final String openQuote, final String closeQuote) {

        Assert.notNull(source);

        String ret = source;

        // Each end is stripped independently and only once. For example, "[a]" gives "a", and "[a"
        // also gives "a".
        if (ret.startsWith(openQuote)) ret = ret.substring(openQuote.length());
        if (ret.endsWith(closeQuote)) ret = ret.substring(0, ret.length() - closeQuote.length());

        return ret;

    }
    /**
     * Replaces all occurrences of substring in source string with another string.
     * @param source string where all substring occurrences should be replaced.
     * @param oldValue  old substring.
     * @param newValue new substring to copy to source string.
     *
     * @return result string.
     */
    public static String replace(final String source, final String oldValue, final String newValue) {
        
        String src = source;
        StringBuffer buf = new StringBuffer();
        int index = 0;
        // The search resumes after the inserted text, so a newValue that contains oldValue is not
        // replaced again: "aaa", "a", "aa" gives "aaaaaa".
        while((index = src.indexOf(oldValue)) >= 0){
            buf.append(src.substring(0, index));
            buf.append(newValue);
            int nextPartIndex = index + oldValue.length();
            src = nextPartIndex < src.length() ? src.substring(nextPartIndex) : "";
        }
        buf.append(src);
        
        return buf.toString();
    }
    /**
     * Checks if string is not <code>null</code> and not trimmed empty.
     * @param value string to be checked.
     *
     * @return <code>true</code> if string is valid.
     */
    public static boolean isValidString(final String value){
        // Whitespace-only strings count as invalid because trim removes them entirely.
        return value != null && value.trim().length() != 0;
    }
    /**
     * Encodes string into byte array using charset specified
     *
     * @param data string to be encoded
     * @param charset charset
     *
     * @return byte array
     */
    public static byte[] encode(final String data, final String charset) {
        try {
            return data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes an unchecked exception, so callers need no throws
            // clause. Only the message is carried over.
            throw new RuntimeException(e.getMessage());
        }
    }
    /**
     * Converts string array into single byte array
     *
     * @param data string array to be converted into byte array
     * @param separator string separator
     * @param charset charset
     *
     * @return byte array
     */
    public static byte[] encode(final String[] data, final String separator, final String charset) {
        // The separator goes only between elements; the joined text is then encoded as a whole.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; ++i) {
            if (i > 0) {
                buf.append(separator);
            }

            buf.append(data[i]);
        }

        return encode(buf.toString(), charset);
    }
    /**
     * Converts byte array into string using specified charset
     *
     * @param data byte array
     * @param charset character set
     *
     * @return string
     */
    public static String decode(final byte[] data, final String charset) {
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            // Unlike encode, an unknown charset here surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    /**
     * Converts byte array into string using specified charset
     *
     * @param data byte array
     * @param off the index of the first byte to decode
     * @param len the number of bytes to be decoded
     * @param charset character set
     *
     * @return string
     */
    public static String decode(final byte[] data, final int off, final int len, final String charset) {
        try {
            return new String(data, off, len, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    /**
     * Inserts what string into source string after each character whose index
     * is a positive multiple of chars, and once more at the end of the result.
     *
     * @param src source string
     * @param what string to insert
     * @param chars insertion interval in character indexes (start from 0)
     *
     * @return result string.
     */
    public static String insert(String src, String what, int chars) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < src.length(); ++i) {
             buf.append(src.charAt(i));
            // Because of the i > 0 test, the first group is one char longer than the rest:
            // "abcdef", "-", 2 gives "abc-de-f-". A chars value of zero throws ArithmeticException
            // once src has two chars. An empty src returns just what.
            if (i > 0 && i % chars == 0) {
                 buf.append(what)  ;
            }
        }
         buf.append(what)  ;
        return buf.toString();
    }
    /**
     * Constructor to prevent instantization.
     */
    private StringTools () {

    }
}
