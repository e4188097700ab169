package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 *
 * UnixParser
 *
 * This class is used to parse a list of Unix-type directory entries
 *
 */
public class UnixParser implements FtpFileParser{

    private static final String[] MONTHS =
    {"JAN","FEB","MAR","APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC"};

    private Locale currentLocale = Locale.US;

    private static final int MONTHS_YEAR = 12;

    private static final int MINIMUM_TOKEN_COUNT = 7;

    public Enumeration parse(BufferedReader in) throws IOException {
        Vector files = new Vector();
        String line = "";
        while ((line = in.readLine()) != null)
        {
            FtpFile file = parseLine(line);
            if(file != null)
                files.addElement(file);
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
     * @return a Date object representing the file's date
     * @exception ParseException if the file's date cannot be deciphered
     */
    public Date getDateTime(FtpFile file, TimeZone zone, Locale locale)
    throws ParseException {
        Date d = null;
        SimpleDateFormat df = null;
        try {
            /* First try to get a more precise date, e.g if the file was created
            * within the current year. It is impossible to know if the date will
            * parse correctly with the wrong year, however, if the date is older
            * than a year, a wrong year will still be included in the parsed date.
            * This generates a second ParseException, resulting in a less precise
            * date.
            */
            if (locale != null) {
                df = new SimpleDateFormat("MMM d HH:mm", locale);
            } else {
                df = new SimpleDateFormat("MMM d HH:mm", Locale.US);
            }

            if (zone != null) {
                df.setTimeZone(zone);
            }
            d = df.parse(file.getDate() + " " + file.getTime());

            Calendar cal = new GregorianCalendar();
            int currentYear = cal.get(Calendar.YEAR);
            cal.setTime(d);
            // A pattern without a year parses into 1970, so the current year is put in here.
            // adjustYear then goes back one year if that lands after now, so a late-December stamp
            // read in early January of year Y ends up in Y-1.
            cal.set(Calendar.YEAR, currentYear);
            d = adjustYear(cal.getTime(), cal, currentYear);
        }
        catch (ParseException e) {
            if (locale != null) {
                df = new SimpleDateFormat("MMM d yyyy HH:mm", locale);
            } else {
                df = new SimpleDateFormat("MMM d yyyy HH:mm", Locale.US);
            }
            if (zone != null) {
                df.setTimeZone(zone);
            }
            d = df.parse(file.getDate() + " " + file.getTime());
        }
        return d;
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

    private boolean isGroupDisplayed(String line) {

        try {
            // Skips five tokens and accepts the line when the sixth is a three-letter month name
            // in currentLocale. A line that is too short throws here and gives false.
            StringTokenizer groupCheck = new StringTokenizer(line);
            for(int i = 0; i < 5; i++)
                groupCheck.nextToken();
            String month = groupCheck.nextToken().toLowerCase();
            return (month.length() == 3 && isValidMonth(month));
        }
        catch (Exception e) {
            return false;
        }
    }

    private boolean isValidMonth(String month) {
        Calendar calendar = Calendar.getInstance();
        String pattern = "MMM";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern,currentLocale);
        // The day is set to 1 before stepping through the months. Otherwise, on the 31st, setting
        // February would roll over into March, so one month name would come out twice and another
        // never.
        calendar.set(Calendar.DATE, 1);

        for (int i = 0; i < MONTHS_YEAR; i++) {
            calendar.set(Calendar.MONTH, i);
            String monthName = formatter.format(calendar.getTime());
            if (month.equalsIgnoreCase(monthName)) {
                return true;
            }
        }
        return false;
    }

    private boolean verifyNumberOfTokens(String line) {
        // Only the space character separates tokens here; a tab counts as part of a token.
        StringTokenizer tokenizer = new StringTokenizer(line, " ", false);
        if (tokenizer.countTokens() < 8) {
            return false;
        }
        return true;
    }

    public FtpFile parseLine(String line) {
        try {
            // Lines with fewer than eight tokens, such as a two-token "total" line, yield null and
            // are left out by parse.
            if (!verifyNumberOfTokens(line)) {
                return null;
            }

            StringReader reader = new StringReader(line);
            String permissions = readField(reader);
            // hard links count
            readField(reader);
            String owner = readField(reader);

            String group = readField(reader);
            long size = readSize(reader);

            Date date = readDate(reader);
            // English month names keep this string parseable by the Locale.US patterns in
            // getDateTime and getFileDate.
            String dateString = (new java.text.SimpleDateFormat("MMM dd yyyy",java.util.Locale.ENGLISH)).format(date);
            String timeString = (new java.text.SimpleDateFormat("HH:mm")).format(date);
            String name = readName(reader, isLink(permissions));
            // For a non-link the name has already emptied the reader, so the link comes back as an
            // empty string.
            String link = readName(reader, false);

            return new FtpFile(name,size,owner,group,permissions,dateString,timeString,
                isDirectory(permissions),isLink(permissions),link,0, line );
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private char skipWhiteSpace(StringReader reader) throws Exception {
        int ch;
        while((ch = reader.read()) != -1 && Character.isWhitespace((char)ch));

        return (char)ch;
    }

    private String readField(StringReader reader) throws Exception {
        StringBuffer buf = new StringBuffer();
        buf.append(skipWhiteSpace(reader));
        int ch;
        while((ch = reader.read()) != -1 && !Character.isWhitespace((char)ch))
            buf.append((char)ch);

        return buf.toString();
    }

    private long readSize(StringReader reader) throws Exception {
        StringBuffer buf = new StringBuffer();
        buf.append(skipWhiteSpace(reader));
        int ch;
        while((ch = reader.read()) != -1 && !Character.isWhitespace((char)ch))
            buf.append((char)ch);
        // Reaching the end right after the size is an error, since the date and name must still
        // follow.
        if (ch == -1) throw new Exception("Unexpected EOF.");
        String num = buf.toString();
        return Long.parseLong(num);
    }

    private String readName(StringReader reader, boolean isLink) throws Exception {
        StringBuffer buf = new StringBuffer();
        int ch;
        // for links, stop right after the " -> " separator, which belongs to neither name
        while((!isLink || !buf.toString().endsWith(" -> ")) &&
            ((ch = reader.read()) != -1))
            buf.append((char)ch);

        return isLink && buf.toString().endsWith(" -> ") ? buf.substring(0, buf.length() - 4) : buf.toString();
    }

    private Date readDate(StringReader reader) throws Exception {
        String month = readField(reader);
        String day = readField(reader);
        // The third date token is a year when it has no colon, otherwise an hour and minute in H:m
        // form.
        String yearOrTime = readField(reader);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, getMonthNo(month));
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
        int index = yearOrTime.indexOf(':');
        if (index == -1) {
            calendar.set(Calendar.YEAR, Integer.parseInt(yearOrTime));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(yearOrTime.substring(0,
                index)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(yearOrTime.substring(index +
                1)));
            // A time instead of a year means the last twelve months, so a date past now is
            // last year's.
            return adjustYear(calendar.getTime(), calendar, calendar.get(Calendar.YEAR));
        }
        return calendar.getTime();
    }

    /**
     * Matching ignores case and knows English names only. The returned index is the Calendar month
     * constant, with 0 for January.
     */
    private int getMonthNo(String month) throws Exception {
        month = month.toUpperCase();
        for(int i = 0; i < MONTHS.length; i++)
            if (MONTHS[i].equals(month))
                return i;

        throw new Exception("Unsupported month: " + month);
    }

    private boolean isDirectory(String permissions) {
        return permissions.startsWith("d");
    }

    private boolean isLink(String permissions) {
        return permissions.startsWith("l");
    }

    public Date getFileDate(String date) throws ParseException {
        Date fileDate = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("MMM d", Locale.US);
            fileDate = format.parse(date);

            Calendar fileCalendar = Calendar.getInstance();
            fileCalendar.setTime(fileDate);
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            fileCalendar.set(Calendar.YEAR, year);

            fileDate = adjustYear(fileCalendar.getTime(), fileCalendar, year);
        }
        catch (ParseException e) {
            SimpleDateFormat format = new SimpleDateFormat("MMM dd", Locale.US);
            fileDate = format.parse(date);

            Calendar fileCalendar = Calendar.getInstance();
            fileCalendar.setTime(fileDate);
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            fileCalendar.set(Calendar.YEAR, year);
            fileDate = adjustYear(fileCalendar.getTime(), fileCalendar, year);
        }

        return fileDate;
    }

    /**
     *  This method sets the locale used to recognize month names.
     */
    public void setLocale(Locale locale) {
        // Only isValidMonth reads this locale; readDate always matches English names through
        // MONTHS.
        this.currentLocale = locale;
    }

    /**
     * The calendar is changed in place, so callers must pass the calendar that date came from,
     * already set to currentYear.
     */
    private Date adjustYear(Date date, Calendar calendar, int currentYear) {
        /* If the date ends up past now, go back a year */
        if (date.after(new Date())) {
            calendar.set(Calendar.YEAR, currentYear - 1);
            date = calendar.getTime();
        }
        return date;
    }
}
