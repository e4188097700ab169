/*
 * Reads bytes from the wrapped stream up to a delimiter sequence (CR LF unless given) and returns
 * them as a string without the delimiter. Once the stream ends, endOfStream stays set and every
 * later readLine returns null. hasDelimiter tells whether the last line ended with the delimiter;
 * it is false for a final unterminated line.
 */
package com.elrorio.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LineReader extends FilterInputStream {
    private char[] delim = { '\r', '\n' };
    private boolean hasDelimiter = false;
    private boolean endOfStream = false;

    public LineReader(InputStream in) {
        super(in);
    }


    public LineReader(InputStream in, char[] delim) {
        this(in);
        this.delim = delim;
    }


    public boolean hasDelimiter() {
        return hasDelimiter;
    }


    public String readLine(String encoding) throws IOException {
        hasDelimiter = false;

        ByteBuffer buffer = new ByteBuffer();
        int count = 0;

        if( endOfStream )
            return null;

        while( !endOfStream ) {
            int b = in.read();

            if( b == -1 ) {
                endOfStream = true;
                break;
            }

            buffer.append((byte)b);

            if( delim[count] == b )
                count++;
            else
            {
                // On a mismatch the match restarts, and the same byte is tried as the first
                // delimiter char: with "\r\r\n" the second '\r' restarts the count at 1 and '\n'
                // completes it.
                if(count != 0)
                {
                    count = 0;
                }
                if( delim[count] == b )
                    count++;
            }

            if( count == delim.length ) {
                hasDelimiter = true;
                break;
            }
        }

        byte[] data = null;
        
        // End of stream with nothing read: no line left.
        if( !hasDelimiter && buffer.length() == 0 )
            return null;

        if( hasDelimiter ) {
            data = new byte[buffer.length() - delim.length];
        } else {
            data = new byte[buffer.length()];
        }

        System.arraycopy(buffer.toByteArray(), 0, data, 0, data.length);

        // Without an encoding, String(byte[]) decodes with the platform default charset.
        if( encoding != null )
            return new String(data, encoding);
        else
            return new String(data);
    }


    public String readLine() throws IOException {
        return readLine(null);
    }
}
