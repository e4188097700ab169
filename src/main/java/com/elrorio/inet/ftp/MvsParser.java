/*
 * Parses an MVS dataset listing. The first line is dropped as a header, and every later line is
 * split on runs of spaces into the ten columns of an MvsFileRecord. Each record becomes an FtpFile
 * named by its dsname column and linked back to this parser. getDateTime turns a file's date
 * string into a Date by trying DATE_PATTERNS in order. parse wraps any failure while reading or
 * splitting as an IOException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.IOTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class MvsParser implements FtpFileParser {

    /**
     * Patterns are tried in order, and the first one that parses wins. Parsing is strict, so a
     * four-digit year never fits the month of "MM/dd/yy".
     */
    private static final String[] DATE_PATTERNS = new String[]{"MM/dd/yy", "yyyy/MM/dd"};

    public Enumeration parse(BufferedReader in) throws IOException {
        try {
            skipTableHeader(in);
            List records = readRecords(in);
            Vector files = convertToFiles(records);
            return files.elements();
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Returns null instead of throwing when no pattern fits, for example for a value written with
     * dashes.
     */
    public Date getFileDate(String date) throws ParseException {
        for (int i = 0; i < DATE_PATTERNS.length; i++) {
            try {
                return parseDate(date, DATE_PATTERNS[i]);
            } catch (Exception e) {
                continue;
            }
        }
        return null;
    }

    public Date getDateTime(FtpFile file) throws ParseException {
        return getFileDate(file.getDate());
    }

    private void skipTableHeader(BufferedReader in) throws IOException {
        // The header's content is never checked. On an empty stream this read returns null,
        // readRecords then reads null at once, and the result is an empty enumeration.
        in.readLine();
    }

    private List readRecords(BufferedReader in) throws IOException {
        List records = new LinkedList();

        String line;
        while ((line = in.readLine()) != null) {
            MvsFileRecord mvsFileRecord = parseLine(line);
            records.add(mvsFileRecord);
        }
        return records;
    }

    private MvsFileRecord parseLine(String line) {
        // A line with fewer than ten columns throws ArrayIndexOutOfBoundsException, which parse
        // wraps. Columns past the tenth are dropped, so a dsname containing a space keeps only its
        // first word. A line that starts with a space yields an empty first column and shifts the
        // rest.
        String[] elements = line.split(" +");
        return new MvsFileRecord(line,
                elements[0], elements[1], elements[2], elements[3], elements[4],
                elements[5], elements[6], elements[7], elements[8], elements[9]);
    }

    private Vector convertToFiles(List records) {
        Vector files = new Vector();
        for (Iterator i = records.iterator(); i.hasNext();) {
            MvsFileRecord mvsFileRecord = (MvsFileRecord) i.next();
            FtpFile file = mvsFileRecord.asFile();
            // Each file keeps this parser as its FtpFileParser.
            file.setFtpFileParser(this);
            files.add(file);
        }
        return files;
    }

    private Date parseDate(String date, String pattern) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Strict parsing makes an out-of-range field fail this pattern, so the next pattern is
        // tried.
        format.setLenient(false);
        return format.parse(date);
    }

    public static class MvsFileRecord {

        public final String line;
        public final String volume;
        public final String unit;
        public final String referred;
        public final String ext;
        public final String used;
        public final String recfm;
        public final String lrecl;
        public final String blksize;
        public final String dsorg;
        public final String dsname;

        public MvsFileRecord(String line, String volume, String unit,
                             String referred, String ext, String used,
                             String recfm, String lrecl, String blksize,
                             String dsorg, String dsname) {
            this.line = line;
            this.volume = volume;
            this.unit = unit;
            this.referred = referred;
            this.ext = ext;
            this.used = used;
            this.recfm = recfm;
            this.lrecl = lrecl;
            this.blksize = blksize;
            this.dsorg = dsorg;
            this.dsname = dsname;
        }

        public FtpFile asFile() {
            // The file size is taken from the blksize column. The date is the referred column,
            // the time stays empty, and the raw line is kept.
            return new FtpFile(dsname, size(), "", "", "", referred, "", false, false, "", 0, line);
        }

        @Override
        public String toString() {
            // The raw line is left out; only the parsed columns are shown.
            final StringBuilder sb = new StringBuilder();
            sb.append("MvsFileRecord");
            sb.append(" {volume='").append(volume).append('\'');
            sb.append(", unit='").append(unit).append('\'');
            sb.append(", referred='").append(referred).append('\'');
            sb.append(", ext='").append(ext).append('\'');
            sb.append(", used='").append(used).append('\'');
            sb.append(", recfm='").append(recfm).append('\'');
            sb.append(", lrecl='").append(lrecl).append('\'');
            sb.append(", blksize='").append(blksize).append('\'');
            sb.append(", dsorg='").append(dsorg).append('\'');
            sb.append(", dsname='").append(dsname).append('\'');
            sb.append('}');
            return sb.toString();
        }

        /**
         * A non-numeric blksize column gives size 0 rather than failing the whole listing.
         */
        private long size() {
            try {
                return Long.parseLong(blksize);
            } catch (NumberFormatException e) {
                return 0L;
            }

        }
    }

}
