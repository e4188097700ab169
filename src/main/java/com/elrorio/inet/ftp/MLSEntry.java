/*
 * Holds one entry of a machine listing: a required pathname plus optional facts, each set and read
 * on its own. Standard facts live in typed fields that stay null until a setter fills them. Any
 * other fact goes into a map of name to value that keeps the order facts were added in. The nested
 * Type and Permissions classes hold the values of the type and perm facts. The entry keeps the
 * objects it is given, with no copies made.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An entry of a machine listing (MLSD/MLST, RFC 3659): the pathname and its facts.
 * Facts the server did not send are null.
 */
public class MLSEntry {
    private final String pathname;
    /**
     * Boxed so that null can mean no size fact was set, apart from a real size of 0.
     */
    private Long size;
    /**
     * The getter returns this same Date object, so a caller that changes it changes the entry too;
     * the same holds for the creation date.
     */
    private Date lastModificationDate;
    private Date creationDate;
    private Type type;
    private String uniqueId;
    private Permissions permissions;
    private String language;
    private String mediaType;
    private String charset;
    /**
     * LinkedHashMap keeps facts in the order they were first added; putting a name again replaces
     * its value but keeps its first place.
     */
    private Map additionalFacts = new LinkedHashMap();

    public MLSEntry(String pathname) {
        // The pathname is the one required value and cannot change later, so it is the only
        // argument checked here.
        Assert.notNull(pathname);
        this.pathname = pathname;
    }

    public String getPathname() {
        return pathname;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * @return facts other than the standard ones, fact name to value
     */
    public Map getAdditionalFacts() {
        // Returns the map itself, not a copy, so changes made through it show up in this entry.
        return additionalFacts;
    }

    public void setAdditionalFact(String name, String value) {
        additionalFacts.put(name, value);
    }

    /**
     * Value of the type fact. The standard types (RFC 3659) have an empty OS name and are
     * the constants below; other types are "os=name".
     */
    public static class Type {
        /**
         * Type does not override equals, so a type matches these constants only by identity: a new
         * Type("", "file") is neither == nor equals FILE.
         */
        public static final Type FILE = new Type("", "file");
        public static final Type CURRENT_DIRECTORY = new Type("", "cdir");
        public static final Type PARENT_DIRECTORY = new Type("", "pdir");
        public static final Type DIRECTORY = new Type("", "dir");

        private final String osName;
        private final String name;

        /**
         * Neither part is checked; the standard constants use an empty OS name to tell them from
         * OS-specific types.
         */
        public Type(String osName, String name) {
            this.osName = osName;
            this.name = name;
        }

        public String getOsName() {
            return osName;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Value of the perm fact: each flag tells whether one operation is allowed.
     */
    public static class Permissions {
        /**
         * Every flag starts false, so an operation counts as not allowed until its setter is
         * called with true.
         */
        private boolean fileAppendingAllowed;
        private boolean fileCreationAllowed;
        private boolean deletionAllowed;
        private boolean directoryEnteringAllowed;
        private boolean renamingAllowed;
        private boolean listingAllowed;
        private boolean directoryCreationAllowed;
        private boolean directoryPurgingAllowed;
        private boolean fileReadingAllowed;
        private boolean fileWritingAllowed;

        public boolean isFileAppendingAllowed() {
            return fileAppendingAllowed;
        }

        public void setFileAppendingAllowed(boolean allowed) {
            fileAppendingAllowed = allowed;
        }

        public boolean isFileCreationAllowed() {
            return fileCreationAllowed;
        }

        public void setFileCreationAllowed(boolean allowed) {
            fileCreationAllowed = allowed;
        }

        public boolean isDeletionAllowed() {
            return deletionAllowed;
        }

        public void setDeletionAllowed(boolean allowed) {
            deletionAllowed = allowed;
        }

        public boolean isDirectoryEnteringAllowed() {
            return directoryEnteringAllowed;
        }

        public void setDirectoryEnteringAllowed(boolean allowed) {
            directoryEnteringAllowed = allowed;
        }

        public boolean isRenamingAllowed() {
            return renamingAllowed;
        }

        public void setRenamingAllowed(boolean allowed) {
            renamingAllowed = allowed;
        }

        public boolean isListingAllowed() {
            return listingAllowed;
        }

        public void setListingAllowed(boolean allowed) {
            listingAllowed = allowed;
        }

        public boolean isDirectoryCreationAllowed() {
            return directoryCreationAllowed;
        }

        public void setDirectoryCreationAllowed(boolean allowed) {
            directoryCreationAllowed = allowed;
        }

        public boolean isDirectoryPurgingAllowed() {
            return directoryPurgingAllowed;
        }

        public void setDirectoryPurgingAllowed(boolean allowed) {
            directoryPurgingAllowed = allowed;
        }

        public boolean isFileReadingAllowed() {
            return fileReadingAllowed;
        }

        public void setFileReadingAllowed(boolean allowed) {
            fileReadingAllowed = allowed;
        }

        public boolean isFileWritingAllowed() {
            return fileWritingAllowed;
        }

        public void setFileWritingAllowed(boolean allowed) {
            fileWritingAllowed = allowed;
        }
    }
}
