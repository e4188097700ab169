package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Assert;

/**
 * The identification string of one side (RFC 4253, section 4.2):
 * <code>SSH-protoversion-softwareversion SP comments</code>, with the banner lines that may come
 * before it. The string goes into the exchange hash, so toString gives it exactly as sent.
 */
public class ProtocolVersion {

    private static final String PREFIX = "SSH-";

    /**
     * Parses an identification line as received.
     * @param banner    the lines received before it
     * @param line      the line without CR LF
     * @return          the version; its toString gives the line unchanged
     * @throws TransportException   if the line is not an identification string
     */
    public static ProtocolVersion parse(String banner, String line) throws TransportException {
        Assert.notNull(line);
        int dash = line.indexOf('-', PREFIX.length());
        if (!line.startsWith(PREFIX) || (dash < 0))
            throw new TransportException("bad identification string: " + line);
        int space = line.indexOf(' ', dash);
        String softVersion = (space < 0) ? line.substring(dash + 1) : line.substring(dash + 1, space);
        String comments = (space < 0) ? "" : line.substring(space + 1);
        ProtocolVersion result = new ProtocolVersion(banner, line.substring(PREFIX.length(), dash), softVersion, comments);
        result.line = line;
        return result;
    }


    private final String banner;
    private final String protocolVersion;
    private String line;


    /**
     * Creates the version.
     * @param banner            lines sent before the identification string; "" for none
     * @param protocolVersion   protocol version, "2.0"
     * @param softVersion       software version
     * @param comments          comments; "" for none
     */
    public ProtocolVersion(String banner, String protocolVersion, String softVersion, String comments) {
        Assert.notNull(banner);
        Assert.notNull(protocolVersion);
        Assert.notNull(softVersion);
        Assert.notNull(comments);
        this.banner = banner;
        this.protocolVersion = protocolVersion;
        this.line = PREFIX + protocolVersion + "-" + softVersion + ((comments.length() > 0) ? " " + comments : "");
    }

    /**
     * Gets the lines sent before the identification string.
     */
    public String getBanner() {
        return banner;
    }

    /**
     * Gets the protocol version, e.g. "2.0" or "1.99".
     */
    public String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Gets the identification string without CR LF.
     */
    public String toString() {
        return line;
    }

}
