/*
 * Holds one FTP reply, a numeric code and its text, and parses it from a reader. readFrom skips
 * leading blank lines, reads the code from the first three characters and takes the text after the
 * fourth. When the fourth character is '-', it keeps reading until a line begins with the code and
 * a space, joining lines with CRLF. Equality and hashing use only the code.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;

public final class Response {

    public static final int POSITIVE_PRELIMINARY = 100;
    public static final int POSITIVE_COMPLETION = 200;
    public static final int POSITIVE_INTERMEDIATE = 300;
    public static final int NEGATIVE_TRANSIENT = 400;
    public static final int NEGATIVE_PERMANENT = 500;

    /**
     * Three digits plus one separator; the separator is at index 3, and the text starts at index
     * 4.
     */
    private static final int CODE_LENGTH = 4;

    private final int code;
    private final String message;

    public static Response readFrom(BufferedReader in) throws IOException, FtpException {
        String line = in.readLine();
        // Only the first line is trimmed for this test; later lines are skipped only while they
        // are exactly empty.
        if (line != null && line.trim().equals("")) {
            do {
                line = in.readLine();
            } while (line != null && line.equals(""));
        }
        // End of stream (null) or a line shorter than three characters fails here with
        // FtpException, before the text is extracted.
        int code = getResponseCode(line);
        StringBuffer buffer = new StringBuffer(getResponseText(line));
        if (isMultiLineResponse(line)) {
            readMultiLineResponse(in, buffer, code);
        }
        return new Response(code, buffer.toString());
    }

    private static boolean isMultiLineResponse(String line) {
        return line.length() >= CODE_LENGTH && line.charAt(CODE_LENGTH - 1) == '-';
    }

    /**
     * For code 230 the reply ends at the first line that starts with "230 ". Lines before it, such
     * as "230-Welcome", are appended whole and empty ones are dropped. From the final line only
     * the text after the code is kept.
     */
    private static void readMultiLineResponse(BufferedReader in, StringBuffer buffer, int code) throws IOException {
        String lastLineSign = code + " ";
        String line = null;
        for (line = in.readLine(); (line != null && !line.startsWith(lastLineSign)); line = in.readLine()) {
            if (line.length() > 0) {
                buffer.append("\r\n").append(line);
            }
        }
        // End of stream before the closing line is reported as an FtpException and does not return
        // a partial reply.
        if (line == null) {
            throw new FtpException("connection closed in a multi-line reply");
        }
        String lastLine = getResponseText(line);
        if (lastLine.length() > 0) {
            buffer.append("\r\n").append(lastLine);
        }
    }

    /**
     * "200 OK" gives "OK"; both "200" and "200 " give empty text.
     */
    private static String getResponseText(String line) {
        return line.length() > CODE_LENGTH ? line.substring(CODE_LENGTH, line.length()) : "";
    }

    /**
     * Only the first three characters are parsed, so "2001 x" gives code 200 and "abc" throws.
     */
    private static int getResponseCode(String line) throws FtpException {
        if (line == null || line.length() < 3) {
            throw new FtpException("bad line length");
        }
        try {
            return Integer.parseInt(line.substring(0, 3));
        } catch (Exception e) {
            throw new FtpException("bad response code");
        }
    }

    public Response(int code, String text) {
        Assert.notNull(text);

        this.code = code;
        this.message = text;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return code + " " + message;
    }

    /**
     * The bytes use the platform default charset and end with CRLF, the FTP line terminator.
     */
    public void writeTo(OutputStream out) throws IOException {
        out.write(toString().getBytes());
        out.write("\r\n".getBytes());
    }

    /**
     * Two replies with the same code are equal whatever their messages; hashCode returns the code
     * so it agrees.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Response)) {
            return false;
        }

        Response that = (Response) o;

        return (this.code == that.code);
    }

    public int hashCode() {
        return code;
    }

    /**
     * Codes of 400 and up count as negative, which covers both transient 4xx and permanent 5xx
     * replies.
     */
    public boolean isNegative() {
        return code >= NEGATIVE_TRANSIENT;
    }

    /**
     * Only 1xx codes fall in this range, from 100 up to but not including 200.
     */
    public boolean isPreliminary() {
        return code >= POSITIVE_PRELIMINARY && code < POSITIVE_COMPLETION;
    }

}
