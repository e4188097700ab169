/*
 * Converts between an MLSEntry and one MLSx fact line of the form "name=value;name=value;
 * pathname". storeEntry writes the known facts in a fixed order, then the entry's additional
 * facts, then a space and the pathname. restoreEntry splits at the first space, splits the fact
 * part on ';' and dispatches each fact by its name, ignoring case; names it does not recognise are
 * kept as additional facts. Dates go through UTC formats built on each call, and each permission
 * letter maps to one flag in both directions. The class holds no state beyond its constants.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

/**
 * Transforms a MLSEntry object to its string representation and vice versa.
 */
public final class MLSEntryAssembler {
    // facts
    private static final String SIZE_FACT = "size";
    /**
     * Known fact names are written exactly as given here and matched ignoring case when restoring,
     * so "Modify" read back is stored again as "modify".
     */
    private static final String LAST_MODIFICATION_TIME_FACT = "modify";
    private static final String CREATION_TIME_FACT = "create";
    private static final String TYPE_FACT = "type";
    private static final String UNIQUE_ID_FACT = "unique";
    private static final String PERMISSIONS_FACT = "perm";
    private static final String LANGUAGE_FACT = "language";
    private static final String MEDIA_TYPE_FACT = "media-type";
    private static final String CHARSET_FACT = "charset";
    // permissions
    private static final char FILE_APPENDING = 'a';
    private static final char FILE_CREATION = 'c';
    private static final char DELETION = 'd';
    private static final char DIRECTORY_ENTERING = 'e';
    private static final char RENAMING = 'f';
    private static final char LISTING = 'l';
    private static final char DIRECTORY_CREATION = 'm';
    private static final char DIRECTORY_PURGING = 'p';
    private static final char FILE_READING = 'r';
    private static final char FILE_WRITING = 'w';
    /**
     * Only the first space counts when restoring, so a pathname may itself contain spaces.
     */
    private static final char SP = ' ';
    private static final char EQUAL_SIGN = '=';
    /**
     * Every fact, the last one included, ends with this separator, so stored facts end with ";"
     * right before the space.
     */
    private static final String FACT_SEPARATOR = ";";
    /**
     * The short form is used for whole seconds and the precise form adds milliseconds; restoreDate
     * accepts either.
     */
    private static final String SHORT_FORMAT = "yyyyMMddHHmmss";
    private static final String PRECISE_FORMAT = "yyyyMMddHHmmss.SSS";

    /**
     * Transforms a MLSEntry object to its string representation.
     */
    public String storeEntry(MLSEntry entry) {
        Assert.notNull(entry);

        StringBuffer buf = new StringBuffer();

        if (entry.getSize() != null) {
            appendFact(SIZE_FACT, entry.getSize().toString(), buf);
        }
        if (entry.getLastModificationDate() != null) {
            appendFact(LAST_MODIFICATION_TIME_FACT, storeDate(entry.getLastModificationDate()), buf);
        }
        if (entry.getCreationDate() != null) {
            appendFact(CREATION_TIME_FACT, storeDate(entry.getCreationDate()), buf);
        }
        if (entry.getType() != null) {
            MLSEntry.Type type = entry.getType();
            // A type with a non-empty OS name is written as "os=name", for example osName "x" and
            // name "y" give "type=x=y;". restoreEntry splits the fact at its first '=', so the
            // value "x=y" reaches restoreType whole.
            appendFact(TYPE_FACT, (type.getOsName().length() > 0 ? (type.getOsName() + EQUAL_SIGN) : "") + type.getName(), buf);
        }
        if (entry.getUniqueId() != null) {
            appendFact(UNIQUE_ID_FACT, entry.getUniqueId(), buf);
        }
        if (entry.getPermissions() != null) {
            MLSEntry.Permissions permissions = entry.getPermissions();
            appendFact(PERMISSIONS_FACT, storePermissions(permissions), buf);
        }
        if (entry.getLanguage() != null) {
            appendFact(LANGUAGE_FACT, entry.getLanguage(), buf);
        }
        if (entry.getMediaType() != null) {
            appendFact(MEDIA_TYPE_FACT, entry.getMediaType(), buf);
        }
        if (entry.getCharset() != null) {
            appendFact(CHARSET_FACT, entry.getCharset(), buf);
        }
        // Additional facts follow the known ones in the map's iteration order. Keys and values are
        // cast to String, and facts with null values are skipped.
        appendFacts(entry.getAdditionalFacts(), buf);

        // The space is written even when no facts precede it, because restoreEntry needs it to
        // find the pathname.
        buf.append(SP);
        buf.append(entry.getPathname());

        return buf.toString();
    }

    private void appendFact(String factname, String value, StringBuffer buf) {
        // Names and values are written as they are. restoreEntry splits on ';' and on the first
        // '=', so these characters in a name, or ';' in a value, change how the line reads back.
        buf.append(factname).append(EQUAL_SIGN).append(value).append(FACT_SEPARATOR);
    }

    private void appendFacts(Map facts, StringBuffer buf) {
        Collection keys = facts.keySet();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String factname = (String) i.next();
            String value = (String) facts.get(factname);
            if (value != null) {
                appendFact(factname, value, buf);
            }
        }
    }

    /**
     * Transforms a string representation to a MLSEntry object.
     */
    public MLSEntry restoreEntry(String data) {
        Assert.isValidString(data);
        // For "size=10; a b" the fact part is "size=10;" and the pathname is "a b".
        int spIndex = data.indexOf(SP);
        // A line with no space has no pathname and is rejected.
        Assert.greaterOrEqual(spIndex, 0, "bad data");
        String factsStr = data.substring(0, spIndex);
        String pathname = data.substring(spIndex + 1);
        MLSEntry entry = new MLSEntry(pathname);
        String facts[] = StringTools.split(factsStr, FACT_SEPARATOR, false);
        for (int i = 0; i < facts.length; i++) {
            String fact = facts[i];
            int equalIndex = fact.indexOf(EQUAL_SIGN);
            // A fact needs a non-empty name before its first '=', so "=x" and "x" both fail. The
            // value may be empty or contain more '=' characters.
            Assert.greater(equalIndex, 0, "invalid format");
            String factname = fact.substring(0, equalIndex);
            String value = fact.substring(equalIndex + 1);
            if (SIZE_FACT.equalsIgnoreCase(factname)) {
                // A non-numeric size makes the Long constructor throw NumberFormatException, which
                // ends the whole restore.
                entry.setSize(new Long(value));
            } else if (LAST_MODIFICATION_TIME_FACT.equalsIgnoreCase(factname)) {
                entry.setLastModificationDate(restoreDate(value));
            } else if (CREATION_TIME_FACT.equalsIgnoreCase(factname)) {
                entry.setCreationDate(restoreDate(value));
            } else if (TYPE_FACT.equalsIgnoreCase(factname)) {
                entry.setType(restoreType(value));
            } else if (UNIQUE_ID_FACT.equalsIgnoreCase(factname)) {
                entry.setUniqueId(value);
            } else if (PERMISSIONS_FACT.equalsIgnoreCase(factname)) {
                // The letters are lower-cased first, so "R" counts as read permission just like
                // "r".
                entry.setPermissions(restorePermissions(value.toLowerCase()));
            } else if (LANGUAGE_FACT.equalsIgnoreCase(factname)) {
                entry.setLanguage(value);
            } else if (MEDIA_TYPE_FACT.equalsIgnoreCase(factname)) {
                entry.setMediaType(value);
            } else if (CHARSET_FACT.equalsIgnoreCase(factname)) {
                entry.setCharset(value);
            } else {
                // Unrecognised facts keep the case of their name as it arrived.
                entry.setAdditionalFact(factname, value);
            }
        }
        return entry;
    }

    private String storeDate(Date date) {
        // Only times with zero milliseconds use the short form, so 1500 ms past a second stores
        // ".500". Both formats use UTC, as RFC 3659 times are.
        DateFormat format = createFormat(date.getTime() % 1000 == 0 ? SHORT_FORMAT : PRECISE_FORMAT);
        return format.format(date);
    }

    private Date restoreDate(String data) {
        // The fraction is of a second, so ".5" is cut or filled to three digits: ".500".
        int dotIndex = data.indexOf('.');
        if (dotIndex != -1) {
            // Padding with zeros and then cutting keeps exactly three fraction digits, so ".12345"
            // becomes ".123".
            data = (data + "000").substring(0, dotIndex + 4);
        }
        try {
            // The precise format is tried first. A 14-digit value with no fraction fails it and is
            // then parsed by the short format.
            return createFormat(PRECISE_FORMAT).parse(data);
        } catch (ParseException e) {
            try {
                return createFormat(SHORT_FORMAT).parse(data);
            } catch (ParseException ex) {
                // The ParseException is not attached, so callers see only "invalid format".
                throw new IllegalArgumentException("invalid format");
            }
        }
    }

    /**
     * A new formatter is made for each call, so calls share no formatter state. Both patterns are
     * read in UTC.
     */
    private DateFormat createFormat(String pattern) {
        DateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * The four standard type names, matched ignoring case, return the shared constants. Anything
     * else must be "os=name", split at the first '=': "x=y" gives Type("x", "y"), and "y" alone
     * fails the assertion.
     */
    private MLSEntry.Type restoreType(String value) {
        if (MLSEntry.Type.FILE.getName().equalsIgnoreCase(value)) {
            return MLSEntry.Type.FILE;
        } else if (MLSEntry.Type.CURRENT_DIRECTORY.getName().equalsIgnoreCase(value)) {
            return MLSEntry.Type.CURRENT_DIRECTORY;
        } else if (MLSEntry.Type.PARENT_DIRECTORY.getName().equalsIgnoreCase(value)) {
            return MLSEntry.Type.PARENT_DIRECTORY;
        } else if (MLSEntry.Type.DIRECTORY.getName().equalsIgnoreCase(value)) {
            return MLSEntry.Type.DIRECTORY;
        } else {

            int equalIndex = value.indexOf(EQUAL_SIGN);
            Assert.greater(equalIndex, 0, "invalid format");
            String osName = value.substring(0, equalIndex);
            String name = value.substring(equalIndex + 1);
            return new MLSEntry.Type(osName, name);
        }
    }

    /**
     * Letters are written in a fixed order, not in the order they were read, so a fully allowed
     * entry stores "acdeflmprw".
     */
    private String storePermissions(MLSEntry.Permissions permissions) {
        StringBuffer buf = new StringBuffer();
        if (permissions.isFileAppendingAllowed()) {
            buf.append(FILE_APPENDING);
        }
        if (permissions.isFileCreationAllowed()) {
            buf.append(FILE_CREATION);
        }
        if (permissions.isDeletionAllowed()) {
            buf.append(DELETION);
        }
        if (permissions.isDirectoryEnteringAllowed()) {
            buf.append(DIRECTORY_ENTERING);
        }
        if (permissions.isRenamingAllowed()) {
            buf.append(RENAMING);
        }
        if (permissions.isListingAllowed()) {
            buf.append(LISTING);
        }
        if (permissions.isDirectoryCreationAllowed()) {
            buf.append(DIRECTORY_CREATION);
        }
        if (permissions.isDirectoryPurgingAllowed()) {
            buf.append(DIRECTORY_PURGING);
        }
        if (permissions.isFileReadingAllowed()) {
            buf.append(FILE_READING);
        }
        if (permissions.isFileWritingAllowed()) {
            buf.append(FILE_WRITING);
        }
        return buf.toString();
    }

    /**
     * Unknown letters are ignored and repeated ones are harmless. An empty string yields a
     * Permissions object with only its default flags. The caller lower-cases the input first.
     */
    private MLSEntry.Permissions restorePermissions(String value) {
        MLSEntry.Permissions permissions = new MLSEntry.Permissions();
        int size = value.length();
        for (int i = 0; i < size; i++) {
            char ch = value.charAt(i);
            if (FILE_APPENDING == ch) {
                permissions.setFileAppendingAllowed(true);
            } else if (FILE_CREATION == ch) {
                permissions.setFileCreationAllowed(true);
            } else if (DELETION == ch) {
                permissions.setDeletionAllowed(true);
            } else if (DIRECTORY_ENTERING == ch) {
                permissions.setDirectoryEnteringAllowed(true);
            } else if (RENAMING == ch) {
                permissions.setRenamingAllowed(true);
            } else if (LISTING == ch) {
                permissions.setListingAllowed(true);
            } else if (DIRECTORY_CREATION == ch) {
                permissions.setDirectoryCreationAllowed(true);
            } else if (DIRECTORY_PURGING == ch) {
                permissions.setDirectoryPurgingAllowed(true);
            } else if (FILE_READING == ch) {
                permissions.setFileReadingAllowed(true);
            } else if (FILE_WRITING == ch) {
                permissions.setFileWritingAllowed(true);
            }
        }
        return permissions;
    }
}
