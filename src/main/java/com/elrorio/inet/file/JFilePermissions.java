/*
 * Models a Unix-style mode as a file type plus three rwx triples for owner, group and other, and
 * converts between an int mode, a ten-character listing string and the object. The int constructor
 * reads the type from the 0xF000 bits and takes 3-bit triples at shifts 6, 3 and 0, and intValue
 * puts them back in the same places. The string constructor reads the type from the first
 * character and the triples from the three characters after it, and toString rebuilds that same
 * layout. The nested Permission converts one triple between three booleans, a 0–7 value and an
 * "rwx" string.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Assert;

public class JFilePermissions {
    /**
     * Isolates a single 3-bit triple after shifting.
     */
    private static final int PERMISSION_MASK = 7;

    private final JFileType type;
    private final Permission ownerPermission;
    private final Permission groupPermission;
    private final Permission otherPermission;

    public JFilePermissions(JFileType type, Permission ownerPermission, Permission groupPermission, Permission otherPermission) {
        Assert.notNull(type);
        Assert.notNull(ownerPermission);
        Assert.notNull(groupPermission);
        Assert.notNull(otherPermission);

        this.type = type;
        this.ownerPermission = ownerPermission;
        this.groupPermission = groupPermission;
        this.otherPermission = otherPermission;
    }

    /**
     * Example: 0x41ED gives DIRECTORY from 0x4000, owner 7, group 5 and other 5, which toString
     * shows as "drwxr-xr-x". Bits outside the type mask and the low nine bits, such as 0xE00, are
     * not kept, so intValue cannot return them.
     */
    public JFilePermissions(int value) {
        this.type = JFileType.getTypeFor(value);
        this.ownerPermission = new Permission((value >>> 6) & PERMISSION_MASK);
        this.groupPermission = new Permission((value >>> 3) & PERMISSION_MASK);
        this.otherPermission = new Permission(value & PERMISSION_MASK);
    }

    public JFilePermissions(String value) {
        Assert.notNull(value, "null references are not allowed");

        // One type character plus three triples of three characters.
        int permissionLength = 10;
        Assert.greaterOrEqual(value.length(), permissionLength, "permission string is too small");

        this.type = JFileType.getTypeFor(value);
        this.ownerPermission = new Permission(value.substring(1, 4));
        this.groupPermission = new Permission(value.substring(4, 7));
        // substring(7) passes the rest of the string, but Permission reads only its first three
        // characters, so any text after position 9 is ignored.
        this.otherPermission = new Permission(value.substring(7));
    }

    public JFileType getType() {
        return type;
    }

    public Permission getOwnerPermission() {
        return ownerPermission;
    }

    public Permission getGroupPermission() {
        return groupPermission;
    }

    public Permission getOtherPermission() {
        return otherPermission;
    }

    /**
     * Reverses the int constructor. Example: DIRECTORY (0x4000) with owner rwx, group r-x and
     * other r-x gives 0x4000 | 7<<6 | 5<<3 | 5 = 0x41ED.
     */
    public int intValue() {
        return (type.getCode()) |
                ((ownerPermission.intValue()) << 6) |
                ((groupPermission.intValue()) << 3) |
                (otherPermission.intValue());
    }

    /**
     * For UNKNOWN, the type character is a space.
     */
    public String toString() {
        return type.getCharacter() + ownerPermission.toString() + groupPermission.toString() + otherPermission.toString();
    }

    public static final class Permission {
        private static final int READ_MASK = 0x04;
        private static final int WRITE_MASK = 0x02;
        private static final int EXECUTE_MASK = 0x01;

        private static final char READ_CHAR = 'r';
        private static final char WRITE_CHAR = 'w';
        private static final char EXECUTE_CHAR = 'x';
        private static final char DISALLOW_CHAR = '-';

        private final boolean readAllowed;
        private final boolean writeAllowed;
        private final boolean executeAllowed;

        public Permission(boolean readAllowed, boolean writeAllowed, boolean executeAllowed) {
            this.readAllowed = readAllowed;
            this.writeAllowed = writeAllowed;
            this.executeAllowed = executeAllowed;
        }

        /**
         * Only the low three bits are read, with read as 4, write as 2 and execute as 1, so 13
         * (binary 1101) gives r-x.
         */
        public Permission(int value) {
            this.readAllowed = (value & READ_MASK) != 0;
            this.writeAllowed = (value & WRITE_MASK) != 0;
            this.executeAllowed = (value & EXECUTE_MASK) != 0;
        }

        public Permission(String value) {
            Assert.notNull(value, "null references are not allowed");

            int permissionLength = 3;
            Assert.greaterOrEqual(value.length(), permissionLength, "permission string is too small");

            // Each position must hold its own letter or '-', so "wrx" fails on the first
            // character.
            Assert.isTrue(
                    value.charAt(0) == READ_CHAR || value.charAt(0) == DISALLOW_CHAR,
                    "invalid permission string: " + value);
            Assert.isTrue(
                    value.charAt(1) == WRITE_CHAR || value.charAt(1) == DISALLOW_CHAR,
                    "invalid permission string: " + value);
            Assert.isTrue(
                    value.charAt(2) == EXECUTE_CHAR || value.charAt(2) == DISALLOW_CHAR,
                    "invalid permission string: " + value);

            this.readAllowed = value.charAt(0) == READ_CHAR;
            this.writeAllowed = value.charAt(1) == WRITE_CHAR;
            this.executeAllowed = value.charAt(2) == EXECUTE_CHAR;
        }

        public boolean readAllowed() {
            return readAllowed;
        }

        public boolean writeAllowed() {
            return writeAllowed;
        }

        public boolean executeAllowed() {
            return executeAllowed;
        }

        /**
         * Example: read and execute without write gives 4 | 1 = 5.
         */
        public int intValue() {
            return ((this.readAllowed) ? (READ_MASK) : 0) |
                    ((this.writeAllowed) ? (WRITE_MASK) : 0) |
                    ((this.executeAllowed) ? EXECUTE_MASK : 0);
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append((this.readAllowed) ? (READ_CHAR) : DISALLOW_CHAR);
            buf.append((this.writeAllowed) ? (WRITE_CHAR) : DISALLOW_CHAR);
            buf.append((this.executeAllowed) ? (EXECUTE_CHAR) : DISALLOW_CHAR);
            return buf.toString();
        }
    }
}
