package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents an SSH_FXP_STATUS SFTP message.
 */
public class SshFxpStatus2 extends SshFxpStatus {


    /**
     * Fields are protected so subclasses can read them directly. Both are always non-null.
     */
    protected final String message;
    protected final String languageTag;

    /**
     * Creates a new <code>SshFxpStatus2</code> object by reading the necessary
     * data from the specified input stream.
     *
     * @param in      data input stream.
     * @param charset charset.
     * @return new packet.
     * @throws IOException if an I/O error occurs.
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // Fields are read in wire order: code, message, language tag. The code is read as an int.
        SftpPacket packet = new SshFxpStatus2(SshUint32.readIntFrom(in), SshString.readValue(in, charset), SshString.readValue(in, charset));
        packet.setId(id);
        return packet;
    }

    /**
     * Constructs <code>SshFxpStatus2</code> instance.
     *
     * @param code        error code.
     * @param message     error message.
     * @param languageTag language tag.
     */
    public SshFxpStatus2(int code, String message, String languageTag) {
        super(code);
        // Null message or tag is rejected. Empty strings are accepted and kept.
        Assert.notNull(message);
        Assert.notNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    /**
     * Returns message, which was sent along with the status code.
     *
     * @return status message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns language tag used for message.
     *
     * @return language tag used for message.
     */
    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        // Message and tag follow the base fields, in the order readFrom reads them back.
        super.writeTo(out, charset);
        SshString.writeValue(message, charset, out);
        SshString.writeValue(languageTag, charset, out);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Produces text such as "<base text>, message: No such file (en)".
        buf.append(super.toString());
        buf.append(", message: ").append(message);
        buf.append(" (").append(languageTag).append(")");
        return buf.toString();
    }

}
