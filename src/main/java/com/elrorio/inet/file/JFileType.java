package com.elrorio.inet.file;

import com.elrorio.util.Assert;

/**
 * This class represents a file's type.
 */
public class JFileType {
    /**
     * FIFO file type (S_IFIFO).
     */
    public static final JFileType FIFO = new JFileType(0x1000, 'p', "FIFO file");

    /**
     * Character-oriented device type (S_IFCHR).
     */
    public static final JFileType CHAR_ORIENTED = new JFileType(0x2000, 'c', "character-oriented device");

    /**
     * Directory type (S_IFDIR).
     */
    public static final JFileType DIRECTORY = new JFileType(0x4000, 'd', "directory");

    /**
     * Block-oriented device type (S_IFBLK).
     */
    public static final JFileType BLOCK_ORIENTED = new JFileType(0x6000, 'b', "block-oriented device");

    /**
     * Regular file type (S_IFREG).
     */
    public static final JFileType REGULAR = new JFileType(0x8000, '-', "regular file");

    /**
     * Symbolic link file type (S_IFLNK).
     */
    public static final JFileType SYMBOLIC = new JFileType(0xA000, 'l', "symbolic link");

    /**
     * Socket type (S_IFSOCK).
     */
    public static final JFileType SOCKET = new JFileType(0xC000, 's', "socket");

    /**
     * Unknown file type.
     */
    public static final JFileType UNKNOWN = new JFileType(0, ' ', "unknown");

    /**
     * File type bit mask.
     */
    protected static final int TYPE_MASK = 0xF000;

    /**
     * The code is a value with bits only inside TYPE_MASK, so it can be ORed straight into a mode.
     */
    private final int code;
    private final char character;
    private final String description;

    /**
     * Returns a {@code JFileType} for a specific code.
     *
     * @param value a mode value for which to retrieve the file type
     * @return a {@code JFileType} for the specified mode value
     */
    public static JFileType getTypeFor(int value) {
        // Only the top four bits of the low 16 are kept. For example, 0x41ED gives 0x4000, which
        // is DIRECTORY.
        int code = value & TYPE_MASK;
        // Codes not listed, such as 0xE000, and 0 all give UNKNOWN. A subclass instance is never
        // returned, because only these constants are tested.
        return (code == FIFO.getCode()) ? FIFO :
               (code == CHAR_ORIENTED.getCode()) ? CHAR_ORIENTED :
               (code == DIRECTORY.getCode()) ? DIRECTORY :
               (code == BLOCK_ORIENTED.getCode()) ? BLOCK_ORIENTED :
               (code == REGULAR.getCode()) ? REGULAR :
               (code == SYMBOLIC.getCode()) ? SYMBOLIC :
               (code == SOCKET.getCode()) ? SOCKET :
               UNKNOWN;
    }

    /**
     * Returns a {@code JFileType} for a specific type.
     *
     * @param value a type value for which to retrieve the file type
     * @return a {@code JFileType} for the specified type value
     */
    public static JFileType getTypeFor(String value) {
        Assert.notNull(value);
        Assert.greater(value.length(), 0L, "zero length string is not allowed");

        // Only the first character is examined. A space or any unlisted character gives UNKNOWN.
        char ch = value.charAt(0);
        return (ch == FIFO.getCharacter()) ? FIFO :
               (ch == CHAR_ORIENTED.getCharacter()) ? CHAR_ORIENTED :
               (ch == DIRECTORY.getCharacter()) ? DIRECTORY :
               (ch == BLOCK_ORIENTED.getCharacter()) ? BLOCK_ORIENTED :
               (ch == REGULAR.getCharacter()) ? REGULAR :
               (ch == SYMBOLIC.getCharacter()) ? SYMBOLIC :
               (ch == SOCKET.getCharacter()) ? SOCKET :
               UNKNOWN;
    }

    /**
     * Constructs a new {@code JFileType}.
     *
     * @param code mode value.
     * @param character type character.
     * @param description type description.
     */
    protected JFileType(int code, char character, String description) {
        // Code and character are not checked. The lookups above find only the constants in this
        // class.
        Assert.notNull(description);
        this.code = code;
        this.character = character;
        this.description = description;
    }

    /**
     * Returns the mode component for this type.
     *
     * @return the mode component for this type.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the character representation of this type.
     *
     * @return the character representation of this type.
     */
    public char getCharacter() {
        return character;
    }

    /**
     * Returns the textual description of this type.
     * @return the textual description of this type.
     */
    public String toString() {
        // Returns the description, not the type character. JFilePermissions uses getCharacter for
        // its text form.
        return description;
    }
}
