/*
 * Extends the version 3 pflags with the text bit. writeFlagsTo adds that bit to the merged value,
 * and readFrom builds this subclass so that asOpenFlags also restores the text flag.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.packets.SftpFileOpenFlags;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The pflags field of protocol version 4: the version 3 bits plus SSH_FXF_TEXT.
 */
public class SftpFileOpenFlags2 extends SftpFileOpenFlags {

    public static final int SSH_FXF_TEXT = 0x00000040;

    public static SftpFileOpenFlags readFrom(InputStream in, String msgEncoding) throws IOException {
        return new SftpFileOpenFlags2(SshUint32.readIntFrom(in));
    }

    /**
     * This method is static, so it hides the base method rather than overriding it, and the text
     * bit is added only when it is called through this class. Example: openOrCreate with text and
     * read access gives 0x1|0x8|0x40 = 0x49.
     */
    public static void writeFlagsTo(JFileOpenFlags flags, JAcl.Mask accessType, OutputStream out) throws IOException {
        SshUint32.writeIntTo(toValue(flags, accessType) | (flags.text() ? SSH_FXF_TEXT : 0), out);
    }

    protected SftpFileOpenFlags2(int value) {
        super(value);
    }

    public JFileOpenFlags asOpenFlags() {
        JFileOpenFlags flags = super.asOpenFlags();
        // Example: 0x49 decodes to openOrCreate with text set and append clear.
        flags.setText((value & SSH_FXF_TEXT) != 0);
        return flags;
    }

}
