package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 *
 * VMSParser
 *
 * This class is used to parse a list of VMS-type directory entries
 *
 */
public class VMSParser implements FtpFileParser{

    /**
     * Sizes in the listing count 512-byte blocks, and parseLine multiplies by this to report
     * bytes.
     */
    private static final int BLOCK_SIZE = 512;

    public Enumeration parse(BufferedReader in) throws IOException {
        Vector files = new Vector();
        String line = "";
        while ((line = in.readLine()) != null)
        {
            // Blank lines, lines starting with "Directory" or "Total", and lines ending in ']' are
            // never parsed as entries.
            if (line.equals("")) {
                continue;
            }

            if (line.startsWith("Directory")) {
                continue;
            }

            if (line.startsWith("Total")) {
                continue;
            }

            if (line.endsWith("]")) {
                continue;
            }

            FtpFile file = null;

            /**
             *  Entries with long names may span several lines.  If the line does not
             *  end with ')' or '>', the following lines are appended until one ends
             *  with ')', and the joined text is parsed as a single entry.
             **/
            if ((line.endsWith(")") | line.endsWith(">")) == false) {
                // Continuation lines are appended with no separator, so spacing between fields
                // must come from the lines themselves. If input ends first, the text gathered so
                // far is still parsed.
                StringBuffer buffer = new StringBuffer(line);
                String tmp = null;
                while ((tmp = in.readLine()) != null) {
                    buffer.append(tmp);
                    // Only ')' ends the join, although a single line ending with '>' is parsed on
                    // its own.
                    if (tmp.endsWith(")")) {
                        break;
                    }
                }
                file = parseLine(buffer.toString());
            }
            else {
                file = parseLine(line);
            }

            if (file != null) {
                files.addElement(file);
            }
        }

        return files.elements();
    }

    /**
     *  This method provides access to the date of the supplied file, in the
     *  precision it is available from the server.
     *
     * @param file the FTP file whose date is to be determined,
     * @param zone the TimeZone to use when parsing the date and time
     * @param locale the Locale to use when parsing the date and time
     * @return a Date object representing the file's date, or null if the
     *  file has no date or time
     * @exception ParseException if the file's date cannot be deciphered
     */
    public Date getDateTime(FtpFile file, TimeZone zone, Locale locale)
    throws ParseException {
        SimpleDateFormat df = null;

        // Month names are read in the given locale, or US English when none is given. Without a
        // zone the JVM default applies.
        String format = "d-MMM-yyyy HH:mm";
        String date = file.getDate();
        String time = file.getTime();

        if (date == null || time == null) {
            // No date or time available: return null without an error.
            return null;
        }

        if (locale != null) {
            df = new SimpleDateFormat(format, locale);
        }
        else {
            df = new SimpleDateFormat(format, Locale.US);
        }

        if (zone != null) {
            df.setTimeZone(zone);
        }
        return df.parse(file.getDate() + " " + file.getTime());

    }
    /**
     *  This method provides access to the date of the supplied file, in the
     *  precision it is available from the server.
     *
     * @param file the FTP file whose date is to be determined,
     * @return a Date object representing the file's date
     * @exception ParseException if the file's date cannot be deciphered
     */
    public Date getDateTime(FtpFile file) throws ParseException {
        return getDateTime(file, null, null);
    }

    private FtpFile parseLine(String line) {
        FtpFile file = null;

        String name = null;
        String tmp = null;
        boolean directory = false;
        String version = "";
        String size = "";
        String date = "";
        String time = "";
        String group = "";
        String owner = "";
        String permission = "";
        int currentIndex = 0;

        /**
         *  Parse name;ver size/blocks date time [group,owner] (perms)
         *
         *  1) Directories have a '.DIR', this is removed from the name
         *
         *  2) The number before the '/' is taken as a count of 512 byte blocks.
         *  If it cannot be parsed, the remaining fields are not read.
         **/
         int nameIndex = line.indexOf(";");
         // A line with no ';' has no name;version split and yields null.
         if (nameIndex == -1) {
             return null;
         }

         // Attempt to set the name
         try {
             name = line.substring(0, nameIndex);
             if (name.trim().endsWith(".DIR")) {
                 directory = true;
                 name = name.substring(0, name.indexOf(".DIR"));
             }
             // If building the file fails, file stays null. The size step then throws on it, and
             // parseLine returns null.
             file = new FtpFile(name, line, this);
             file.setDirectory(directory);
         } catch (Exception e) {
         }
         // Get the version and all
         try {
             tmp = line.substring(nameIndex + 1);
             for (int i = 0; i < tmp.length(); i++) {
                 char c = tmp.charAt(i);
                 if (Character.isDigit(c)) {
                     version += c;
                 }
                 else {
                     // skip the separator following the version
                     currentIndex = i + 1;
                     break;
                 }
             }

             // No separator found after the version
             if (currentIndex == 0) {
                 currentIndex = tmp.length()-1;
             }
         }
         catch (Exception e) {
         }
         finally {
             tmp = tmp.substring(currentIndex);
             currentIndex = 0;
         }

         // Get the size and blocks
         boolean readSize = false;
         boolean readBlocksUsed = false;

         // Digits before '/' form the size and any other non-space characters are dropped. The
         // count after '/' is skipped up to the next whitespace, so "12/16" gives size "12".
         for (int i = 0; i < tmp.length(); i++) {
             char c = tmp.charAt(i);

             if (!readBlocksUsed) {
                 if (c == '/') {
                     readBlocksUsed = true;
                     continue;
                 }
                 else if (Character.isWhitespace(c) && size.length() > 0) {
                     // size ended without a blocks field
                     currentIndex = i;
                     break;
                 }
                 else if (Character.isWhitespace(c) == false) {
                     if (Character.isDigit(c)) {
                         size += c;
                     }
                 }
             }
             else if (readBlocksUsed) {
                 if (Character.isWhitespace(c) == false) {
                     continue;
                 }
                 else {
                     currentIndex = i;
                     break;
                 }
             }
         }

         try {
             // The count is parsed as an int but held in a long, so the product is computed in
             // long and cannot overflow; 12 blocks give 6144 bytes. A missing or non-numeric count
             // returns the file with only its name and directory flag set.
             long blocks = Integer.parseInt(size);
             long bytes = BLOCK_SIZE * blocks;
             file.setFilesize(Long.toString(bytes));
         }
         catch (Exception e) {
             return file;
         }

         tmp = tmp.substring(currentIndex);
         currentIndex = 0;

         // Get the date
         for (int i = 0; i < tmp.length(); i++) {
             char c = tmp.charAt(i);
             if (Character.isWhitespace(c) == false) {
                 date += c;
             }
             else if (date.length() > 0) {
                 currentIndex = i;
                 break;
             }
         }
         // The date token is stored as listed; getDateTime later expects it in d-MMM-yyyy form.
         file.setDate(date);

         tmp = tmp.substring(currentIndex);
         currentIndex = 0;

         try {
             for (int i = 0; i < tmp.length(); i++) {
                 char c = tmp.charAt(i);
                 if (Character.isWhitespace(c) == false) {
                     time += c;
                 }
                 else if (time.length() > 0) {
                     currentIndex = i;
                     break;
                 }
             }
             file.setTime(time);
         }
         catch (Exception e) {}
         finally {
             tmp = tmp.substring(currentIndex);
             currentIndex = 0;
         }

         try {
             String groupOwner = "";
             for (int i = 0; i < tmp.length(); i++) {
                 char c = tmp.charAt(i);
                 if (Character.isWhitespace(c) == false) {
                     groupOwner += c;
                 }
                 else if (groupOwner.length() > 0) {
                     currentIndex = i;
                     break;
                 }
             }

             // Strip out beginning and ending brackets
             groupOwner = groupOwner.substring(1, groupOwner.length() - 1);

             // Get owner and group and set
             group = groupOwner.substring(0, groupOwner.indexOf(","));
             owner = groupOwner.substring(groupOwner.indexOf(",") + 1);
             file.setGroup(group);
             file.setOwner(owner);
         }
         catch (Exception e) {}
         finally {
             // Each scan starts where the previous token ended. When a scan reaches the end
             // without whitespace, currentIndex stays 0 and tmp is not advanced.
             tmp = tmp.substring(currentIndex);
             currentIndex = 0;
         }

         try {
             for (int i = 0; i < tmp.length(); i++) {
                 char c = tmp.charAt(i);
                 if (Character.isWhitespace(c) == false) {
                     permission += c;
                 }
                 else if (permission.length() > 0) {
                     currentIndex = i;
                     break;
                 }
             }
             // The permission token is stored with its surrounding parentheses.
             file.setPermission(permission);
         }
         catch (Exception e) {}
         finally {
             tmp = tmp.substring(currentIndex);
             currentIndex = 0;
         }

        return file;
    }

    public Date getFileDate(String date) throws ParseException {
        Date fileDate = null;

        try {
            // Both patterns use numeric months; day-first is tried before month-first. The first
            // format is strict, so a month past 12 fails and month-first is tried.
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            format.setLenient(false);
            fileDate = format.parse(date);
        }
        catch (ParseException e) {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
            fileDate = format.parse(date);
        }

        return fileDate;
    }
}
