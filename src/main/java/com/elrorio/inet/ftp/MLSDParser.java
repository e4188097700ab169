/*
 * Turns MLSD listing lines into FtpFile objects by restoring each line as an MLSEntry through a
 * shared assembler and copying its size, type, permission and modification-time facts into FtpFile
 * fields. The reader-based parse skips cdir and pdir entries and hands each remaining line to the
 * single-line parse, so every kept line is restored twice. Dates are written as separate date and
 * time strings, which getDateTime later joins and reads back with the combined format.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>
 * MLSD parser implementation.
 * </p>
 *
 */
public final class MLSDParser implements FtpFileParser {
    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------
    private static final MLSEntryAssembler ASSEMBLER = new MLSEntryAssembler();
    /**
     * Each mask has nine characters in three owner/group/other triplets that all repeat one
     * pattern, so the string only shows whether reading, writing, both or neither are allowed.
     */
    private static final String READING_MASK = "r--r--r--";
    private static final String WRITING_MASK = "-w--w--w-";
    private static final String READ_WRITE_MASK = "rw-rw-rw-";
    private static final String DENIED_MASK = "---------";
    private static final String DATE_FORMAT = "MM/dd/yyyy";
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String DATE_TIME_FORMAT = DATE_FORMAT + " " + TIME_FORMAT;

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------

    public FtpFile parse(String line) {
        line = line.trim();

        MLSEntry entry = ASSEMBLER.restoreEntry(line);
        FtpFile file = new FtpFile(entry.getPathname(), line, this);

        if (null != entry.getSize()) {
            file.setFilesize(entry.getSize().toString());
        }

        // A type name containing "dir" marks the file as a directory. This name test is separate
        // from the enum check in isDirectory, which is used for permissions.
        if (null != entry.getType() && entry.getType().getName().indexOf("dir") != -1) {
            file.setDirectory(true);
        }

        if (null != entry.getPermissions()) {
            file.setPermission(getPermissionsString(entry));
        }

        if (null != entry.getLastModificationDate()) {
            Date date = entry.getLastModificationDate();

            // Both this formatting and the parse in getDateTime use the JVM default time zone, so
            // within one JVM the pair reads back the same instant, to the second.
            file.setDate(new SimpleDateFormat(DATE_FORMAT).format(date));
            file.setTime(new SimpleDateFormat(TIME_FORMAT).format(date));
        }

        return file;
    }

    @Override
    public Enumeration parse(BufferedReader in) throws IOException {
        Vector files = new Vector();
        String line;

        while ((line = in.readLine()) != null) {
            // The entries of the listed directory itself and of its parent (cdir, pdir) are left
            // out, so that a recursion over the listing never meets "." or "..".
            MLSEntry.Type type = ASSEMBLER.restoreEntry(line.trim()).getType();
            if (MLSEntry.Type.CURRENT_DIRECTORY != type && MLSEntry.Type.PARENT_DIRECTORY != type) {
                files.add(parse(line));
            }
        }

        return files.elements();
    }

    private String getPermissionsString(MLSEntry entry) {
        MLSEntry.Permissions permissions = entry.getPermissions();
        StringBuffer buf = new StringBuffer();
        boolean readingAllowed;
        boolean writingAllowed;

        if (isDirectory(entry)) {
            buf.append('d');
            // A directory counts as readable only if it can be both entered and listed, and as
            // writable only if all five of the listed facts hold.
            readingAllowed = permissions.isDirectoryEnteringAllowed() && permissions.isListingAllowed();
            writingAllowed = permissions.isDirectoryEnteringAllowed() && permissions.isDirectoryCreationAllowed() && permissions.isFileCreationAllowed()
                    && permissions.isDirectoryPurgingAllowed() && permissions.isDeletionAllowed();
        } else {
            buf.append('c');
            readingAllowed = permissions.isFileReadingAllowed();
            // For example, a file that allows read, write and delete but not append or rename gets
            // "c" plus READING_MASK, giving cr--r--r--.
            writingAllowed = permissions.isFileWritingAllowed() && permissions.isFileAppendingAllowed() && permissions.isDeletionAllowed()
                    && permissions.isRenamingAllowed();
        }

        if (readingAllowed && writingAllowed) {
            buf.append(READ_WRITE_MASK);
        } else if (readingAllowed) {
            buf.append(READING_MASK);
        } else if (writingAllowed) {
            buf.append(WRITING_MASK);
        } else {
            buf.append(DENIED_MASK);
        }

        return buf.toString();
    }

    private boolean isDirectory(MLSEntry entry) {
        MLSEntry.Type type = entry.getType();

        return (MLSEntry.Type.CURRENT_DIRECTORY == type || MLSEntry.Type.PARENT_DIRECTORY == type || MLSEntry.Type.DIRECTORY == type);
    }

    @Override
    public Date getFileDate(String date) {
        try {
            // Expects text in the form MM/dd/yyyy HH:mm:ss and returns null instead of throwing
            // when the text cannot be parsed.
            return new SimpleDateFormat(DATE_TIME_FORMAT).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public Date getDateTime(FtpFile file) throws ParseException {
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT).parse(file.getDate() + " " + file.getTime());
        } catch (ParseException e) {
            return null;
        }
    }
}
