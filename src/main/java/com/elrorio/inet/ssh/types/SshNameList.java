package com.elrorio.inet.ssh.types;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * The SSH <code>name-list</code> type (RFC 4251, section 5): a string of US-ASCII names separated
 * by commas. The empty string is the empty list.
 */
public class SshNameList {

    private static final String CHARSET = "US-ASCII";
    private static final String SEPARATOR = ",";


    /**
     * Reads a name-list.
     * @param in        stream to read from
     * @return          the names, none for the empty string
     * @throws IOException
     */
    public static String[] readNamesFrom(InputStream in) throws IOException {
        StringTokenizer tokens = new StringTokenizer(SshString.readValue(in, CHARSET), SEPARATOR);
        String[] result = new String[tokens.countTokens()];
        for (int i = 0; i < result.length; i++)
            result[i] = tokens.nextToken();
        return result;
    }

    /**
     * Writes a name-list.
     * @param names     names to write
     * @param out       stream to write to
     * @throws IOException
     */
    public static void writeNamesTo(String[] names, OutputStream out) throws IOException {
        SshString.writeValue(join(names), CHARSET, out);
    }

    private static String join(String[] names) {
        Assert.notNull(names);
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            if (i > 0)
                buf.append(SEPARATOR);
            buf.append(names[i]);
        }
        return buf.toString();
    }


    private final String[] names;


    /**
     * Creates the list.
     * @param names     names in order of preference
     */
    public SshNameList(String[] names) {
        Assert.notNull(names);
        this.names = names.clone();
    }

    /**
     * Gets the first name of this (the client's) list that the other (the server's) list also
     * holds, as RFC 4253, section 7.1 chooses an algorithm.
     * @param other     the server's list
     * @return          the chosen name
     * @throws NoSuchElementException   when the lists have no name in common
     */
    public String getFirstCommonNameFrom(SshNameList other) {
        Assert.notNull(other);
        for (int i = 0; i < names.length; i++)
            for (int j = 0; j < other.names.length; j++)
                if (names[i].equals(other.names[j]))
                    return names[i];
        throw new NoSuchElementException("no common name in [" + this + "] and [" + other + "]");
    }

    /**
     * Writes this list to stream.
     * @param out       stream to write to
     * @throws IOException
     */
    public void writeTo(OutputStream out) throws IOException {
        writeNamesTo(names, out);
    }

    /**
     * Gets the names joined by commas.
     */
    public String toString() {
        return join(names);
    }

}
