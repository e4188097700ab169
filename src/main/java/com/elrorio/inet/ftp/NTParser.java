package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class NTParser implements FtpFileParser {


    /**
     * Set when a listing does not start with a digit. As long as it stays set, all date methods
     * delegate to it.
     */
    private UnixParser unixParser = null;

    /**
     * @see FtpFileParser#parse(BufferedReader)
     */

    public Enumeration parse(BufferedReader in) throws IOException {

        Vector files = new Vector();
        FtpFile file;

        String line = in.readLine();

        if (line != null) {

            // An empty first line throws StringIndexOutOfBoundsException here.
            char firstChar = line.charAt(0);
            // A first line that does not start with a digit is treated as a Unix-style listing.
            // The whole remaining input is buffered with CRLF endings and handed to UnixParser.
            if (!Character.isDigit(firstChar)) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(line);
                buffer.append("\r\n");
                while ((line = in.readLine()) != null) {
                    buffer.append(line);
                    buffer.append("\r\n");
                }
                StringReader sr = new StringReader(buffer.toString());
                unixParser = new UnixParser();
                return unixParser.parse(new BufferedReader(sr));
            }

            // The first line was already read for the check above, so it is parsed here before the
            // loop.
            file = parseLine(line);
            if (file != null) {
                files.addElement(file);
            }
        }

        while ((line = in.readLine()) != null) {
            file = parseLine(line);
            if (file != null) {
                files.addElement(file);
            }
        }

        return files.elements();
    }

    public Date getDateTime(FtpFile file, TimeZone zone, Locale locale) throws ParseException {

        if (unixParser != null) {
            return unixParser.getDateTime(file, zone, locale);
        } else {
            SimpleDateFormat df = null;
            if (locale != null) {
                // The time field has the form "hh:mma", for example "03:45PM". Without a locale,
                // US is used so the AM/PM marker parses.
                df = new SimpleDateFormat("MM-dd-yy hh:mma", locale);
            } else {
                df = new SimpleDateFormat("MM-dd-yy hh:mma", Locale.US);
            }

            if (zone != null) {
                df.setTimeZone(zone);
            }
            return df.parse(file.getDate() + " " + file.getTime());
        }

    }

    /*
     * @see FtpFileParser#getDateTime(FtpFile)
     */
    public Date getDateTime(FtpFile file) throws ParseException {
        return getDateTime(file, null, null);
    }

    private FtpFile parseLine(String line) {


        StringTokenizer st = new StringTokenizer(line);

        // Tokens are date, time, then either "<DIR>" or a size. A line with fewer than three
        // tokens throws NoSuchElementException.
        FtpFile file = new FtpFile("", line, this);

        file.setDate(st.nextToken());
        file.setTime(st.nextToken());


        String tmp = st.nextToken();

        if (tmp.equalsIgnoreCase("<DIR>")) {
            file.setDirectory(true);
        } else {
            file.setFilesize(tmp);
        }

        String fileName = getFileName(line);
        file.setFilename(fileName);
        return file;
    }

    private String getFileName(String line) {
        int startFileName = getFileNameIndex(line);
        return line.substring(startFileName);
    }

    /**
     * This method locates the result from the LIST command
     * which identifies the start of the filename.  We don't really
     * care about any fields other than the filename itself, so
     * instead of tokenizing the entry, this returns the index
     * into the entry which identifies the beginning of the
     * filename.  This is done as a work around to the results of
     * some LIST commands where the filename portion of the result
     * begins with a whitespace quantity greater than 1.
     * Tokenizing the string will NOT accurately return the filename
     * in these cases.
     */
    private int getFileNameIndex(String line) {
        // Counts the characters of the first three tokens plus every space before the fourth
        // token. For example, "D T 12  a b" gives 1+1+1+1+2+2 = 8, and substring(8) is "a b".
        int idx = 0;
        StringTokenizer st = new StringTokenizer(line, " ", true);
        int tokenCount = 0;

        while (st.hasMoreElements()) {
            String t = st.nextToken();

            if (t.equals(" ")) {
                idx++;
            } else {
                tokenCount++;
                if (tokenCount == 4) {
                    break;
                } else {
                    idx = t.length() + idx;
                }
            }
        }

        return idx;
    }

    public Date getFileDate(String date) throws ParseException {
        if (unixParser != null) {
            return unixParser.getFileDate(date);
        } else {
            Date fileDate = null;
            try {
                // Month-first, as in getDateTime, is tried before day-first. The first format is
                // strict, so an out-of-range field fails and the fallback runs instead of rolling
                // over.
                SimpleDateFormat format = new SimpleDateFormat("MM-dd-yy");
                format.setLenient(false);
                fileDate = format.parse(date);
            } catch (ParseException e) {
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy");
                fileDate = format.parse(date);
            }
            return fileDate;
        }
    }
}
