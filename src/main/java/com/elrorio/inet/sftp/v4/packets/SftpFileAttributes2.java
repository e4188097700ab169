/*
 * Reads and writes the version 4 attributes block by building on the version 1 to 3 attribute
 * class. The layout is flags, a type byte, then the fields chosen by the AttributePresenceFlags2
 * bits, with a nanosecond word after each 64-bit time when SUBSECOND_TIMES is set. readFrom and
 * writeTo follow one order and reuse the inherited extended-pair code and the inherited size,
 * permissions, atime and mtime fields. The type is kept apart from the permission bits.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Assert;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File attributes of protocol version 4: a type byte that is always present, owner and group as
 * names instead of ids, 64-bit times with optional nanoseconds, and a creation time. The flags use
 * the bits of AttributePresenceFlags2.
 */
public class SftpFileAttributes2 extends SftpFileAttributes {

    /**
     * Wire codes of the file types.
     */
    private static final int SSH_FILEXFER_TYPE_REGULAR = 1;
    private static final int SSH_FILEXFER_TYPE_DIRECTORY = 2;
    private static final int SSH_FILEXFER_TYPE_SYMLINK = 3;
    private static final int SSH_FILEXFER_TYPE_SPECIAL = 4;
    private static final int SSH_FILEXFER_TYPE_UNKNOWN = 5;

    /**
     * These are the values written when a field was never read or set: type UNKNOWN, empty names,
     * zero times and nanoseconds, and an empty ACL.
     */
    protected JFileType type = JFileType.UNKNOWN;
    protected String owner = "";
    protected String group = "";
    protected long createTime;
    protected int atimeNsec;
    protected int createTimeNsec;
    protected int mtimeNsec;
    protected byte[] acl = new byte[0];

    /**
     * Reads flags, the type byte, then each field whose bit is set, in wire order.
     */
    public static SftpFileAttributes readFrom(InputStream in, String msgEncoding) throws IOException {
        SftpFileAttributes2 attrs = new SftpFileAttributes2();
        attrs.flags = SshUint32.readIntFrom(in);
        // The type byte is read raw so that end of stream (-1) can be told apart from a type and
        // reported as an EOFException.
        int type = in.read();
        if (type < 0) {
            throw new EOFException();
        }
        // Any code other than regular, directory or symlink becomes UNKNOWN.
        attrs.type = (type == SSH_FILEXFER_TYPE_REGULAR) ? JFileType.REGULAR :
                     (type == SSH_FILEXFER_TYPE_DIRECTORY) ? JFileType.DIRECTORY :
                     (type == SSH_FILEXFER_TYPE_SYMLINK) ? JFileType.SYMBOLIC :
                     JFileType.UNKNOWN;

        // One bit governs all three times, so either every present time has a nanosecond word or
        // none does. Example: flags 0x121 (SIZE|MODIFYTIME|SUBSECOND_TIMES) reads 4 + 1 + 8 + 8 +
        // 4 = 25 bytes, which are the flags, type, size, mtime and mtime nanoseconds.
        boolean subsecond = (attrs.flags & AttributePresenceFlags2.SUBSECOND_TIMES) != 0;
        if ((attrs.flags & AttributePresenceFlags2.SIZE) != 0) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if ((attrs.flags & AttributePresenceFlags2.OWNERGROUP) != 0) {
            // Names are decoded with the message encoding, whereas SftpName keeps file names as
            // raw bytes.
            attrs.owner = SshString.readValue(in, msgEncoding);
            attrs.group = SshString.readValue(in, msgEncoding);
        }
        if ((attrs.flags & AttributePresenceFlags2.PERMISSIONS) != 0) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if ((attrs.flags & AttributePresenceFlags2.ACCESSTIME) != 0) {
            // Times here are full 64-bit values, unlike the 32-bit times the base class reads.
            attrs.atime = SshUint64.readLongFrom(in);
            attrs.atimeNsec = subsecond ? SshUint32.readIntFrom(in) : 0;
        }
        if ((attrs.flags & AttributePresenceFlags2.CREATETIME) != 0) {
            attrs.createTime = SshUint64.readLongFrom(in);
            attrs.createTimeNsec = subsecond ? SshUint32.readIntFrom(in) : 0;
        }
        if ((attrs.flags & AttributePresenceFlags2.MODIFYTIME) != 0) {
            attrs.mtime = SshUint64.readLongFrom(in);
            attrs.mtimeNsec = subsecond ? SshUint32.readIntFrom(in) : 0;
        }
        if ((attrs.flags & AttributePresenceFlags2.ACL) != 0) {
            attrs.acl = SshString.readValue(in);
        }
        // The EXTENDED bit has the same value in both versions, so the inherited reader serves
        // here.
        attrs.readExtended(in, msgEncoding);

        return attrs;
    }

    public SftpFileAttributes2() {
    }

    /**
     * Writes flags, the type byte, then each present field, in the order readFrom reads them.
     */
    public void writeTo(OutputStream out, String msgEncoding) throws IOException {
        Assert.notNull(out);
        SshUint32.writeIntTo(flags, out);
        // REGULAR, DIRECTORY, SYMBOLIC and UNKNOWN each get their own code; any other JFileType is
        // written as SPECIAL.
        SshByte.writeIntTo((type == JFileType.REGULAR) ? SSH_FILEXFER_TYPE_REGULAR :
                           (type == JFileType.DIRECTORY) ? SSH_FILEXFER_TYPE_DIRECTORY :
                           (type == JFileType.SYMBOLIC) ? SSH_FILEXFER_TYPE_SYMLINK :
                           (type == JFileType.UNKNOWN) ? SSH_FILEXFER_TYPE_UNKNOWN :
                           SSH_FILEXFER_TYPE_SPECIAL, out);

        // This must match readFrom, because a reader expects a nanosecond word after each time
        // exactly when this bit is set.
        boolean subsecond = (flags & AttributePresenceFlags2.SUBSECOND_TIMES) != 0;
        if ((flags & AttributePresenceFlags2.SIZE) != 0) {
            SshUint64.writeLongTo(size, out);
        }
        if ((flags & AttributePresenceFlags2.OWNERGROUP) != 0) {
            SshString.writeValue(owner, msgEncoding, out);
            SshString.writeValue(group, msgEncoding, out);
        }
        if ((flags & AttributePresenceFlags2.PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions, out);
        }
        if ((flags & AttributePresenceFlags2.ACCESSTIME) != 0) {
            writeTime(atime, atimeNsec, subsecond, out);
        }
        if ((flags & AttributePresenceFlags2.CREATETIME) != 0) {
            writeTime(createTime, createTimeNsec, subsecond, out);
        }
        if ((flags & AttributePresenceFlags2.MODIFYTIME) != 0) {
            writeTime(mtime, mtimeNsec, subsecond, out);
        }
        if ((flags & AttributePresenceFlags2.ACL) != 0) {
            SshString.writeValue(acl, out);
        }
        writeExtended(out, msgEncoding);
    }

    /**
     * Writes the seconds as a uint64, followed by the nanoseconds as a uint32 only in subsecond
     * mode.
     */
    private static void writeTime(long time, int nsec, boolean subsecond, OutputStream out) throws IOException {
        SshUint64.writeLongTo(time, out);
        if (subsecond) {
            SshUint32.writeIntTo(nsec, out);
        }
    }

    /**
     * Sets no flag bit, because the type byte is always written.
     */
    public void setType(JFileType type) {
        Assert.notNull(type);
        this.type = type;
    }

    /**
     * The type comes from the type byte; only the permission bits come from the permissions field.
     */
    public JFilePermissions getPermissions() {
        // Example: a stored value of 0x81A4 masked with 0x0FFF keeps 0x1A4 (octal 644), which is
        // then ORed with the type's code. Any higher bits in the stored value are dropped, so the
        // type byte alone decides the type.
        return new JFilePermissions(type.getCode() | (permissions & 0x0FFF));
    }

    /**
     * Overridden because the base setter ORs in ACMODTIME, which in version 4 is the ACCESSTIME
     * bit. The inherited setSize, setPermissions and setAtime still fit, because their bits equal
     * SIZE, PERMISSIONS and ACCESSTIME.
     */
    public void setMtime(long mtime) {
        this.mtime = mtime;
        flags |= AttributePresenceFlags2.MODIFYTIME;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        Assert.notNull(owner);
        this.owner = owner;
        // OWNERGROUP covers both names, so setting only the owner also writes the group as
        // currently held, which is an empty string unless it was read or set.
        flags |= AttributePresenceFlags2.OWNERGROUP;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        Assert.notNull(group);
        this.group = group;
        flags |= AttributePresenceFlags2.OWNERGROUP;
    }

    /**
     * Nanoseconds, the ACL and extended pairs are not printed, while the type always is.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("flags: ").append(Integer.toHexString(flags));
        buf.append(", type: ").append(type);
        if ((flags & AttributePresenceFlags2.SIZE) != 0) {
            buf.append(", size: ").append(size);
        }
        if ((flags & AttributePresenceFlags2.OWNERGROUP) != 0) {
            buf.append(", owner: ").append(owner).append(", group: ").append(group);
        }
        if ((flags & AttributePresenceFlags2.PERMISSIONS) != 0) {
            buf.append(", permissions: ").append(getPermissions());
        }
        if ((flags & AttributePresenceFlags2.ACCESSTIME) != 0) {
            buf.append(", atime: ").append(atime);
        }
        if ((flags & AttributePresenceFlags2.CREATETIME) != 0) {
            buf.append(", createtime: ").append(createTime);
        }
        if ((flags & AttributePresenceFlags2.MODIFYTIME) != 0) {
            buf.append(", mtime: ").append(mtime);
        }
        return buf.toString();
    }

}
