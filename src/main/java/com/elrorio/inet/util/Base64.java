package com.elrorio.inet.util;

/**
 * Decodes base64 text, such as the body of a key file. Line breaks and other characters outside
 * the base64 alphabet are skipped.
 */
public class Base64 {

    /**
     * Decodes base64 characters.
     *
     * @param data base64 characters, line breaks allowed
     * @return the decoded bytes
     * @throws IllegalArgumentException if the data is not valid base64
     */
    public byte[] decode(char[] data) {
        return java.util.Base64.getMimeDecoder().decode(new String(data));
    }
}
