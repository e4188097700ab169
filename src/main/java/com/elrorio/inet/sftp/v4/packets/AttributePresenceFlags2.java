/*
 * Builds and carries the 32-bit attribute mask of protocol version 4. Callers set the bits they
 * want one at a time with the setters, and writeTo sends the mask as a uint32; readFrom takes a
 * mask from a stream. The bit values match those SftpFileAttributes2 tests, so one mask can
 * describe both a request and the fields of a reply.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The attribute bits of protocol version 4. A STAT, LSTAT or FSTAT request carries them to say which
 * attributes the reply should hold; SftpFileAttributes2 uses the same bits.
 */
public class AttributePresenceFlags2 {

    /**
     * There is no 0x2 bit here: version 4 drops the numeric uid/gid pair and sends owner and group
     * names under OWNERGROUP instead.
     */
    public static final int SIZE = 0x00000001;
    public static final int PERMISSIONS = 0x00000004;
    public static final int ACCESSTIME = 0x00000008;
    public static final int CREATETIME = 0x00000010;
    public static final int MODIFYTIME = 0x00000020;
    public static final int ACL = 0x00000040;
    public static final int OWNERGROUP = 0x00000080;
    public static final int SUBSECOND_TIMES = 0x00000100;

    /**
     * Starts at 0, which asks for no attributes; the setters only add bits.
     */
    private int flags;

    public static AttributePresenceFlags2 readFrom(InputStream in, String msgEncoding) throws IOException {
        AttributePresenceFlags2 flags = new AttributePresenceFlags2();
        flags.flags = SshUint32.readIntFrom(in);
        return flags;
    }

    public AttributePresenceFlags2() {
    }

    public void setSizePresent() {
        flags |= SIZE;
    }

    public void setPermissionsPresent() {
        flags |= PERMISSIONS;
    }

    public void setAccessTimePresent() {
        flags |= ACCESSTIME;
    }

    public void setCreateTimePresent() {
        flags |= CREATETIME;
    }

    public void setModifyTimePresent() {
        flags |= MODIFYTIME;
    }

    public void setOwnerGroupPresent() {
        flags |= OWNERGROUP;
    }

    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        SshUint32.writeIntTo(flags, out);
    }

    public String toString() {
        // Example: setSizePresent followed by setOwnerGroupPresent gives 0x81, which prints as 81.
        return Integer.toHexString(flags);
    }

}
