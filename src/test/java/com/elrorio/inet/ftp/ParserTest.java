/*
 * Feeds fixed listing lines and date strings to the Unix, NT, VMS, MVS and MLSD parsers and
 * compares the files and dates they return with Calendars built by hand. Each expected date is
 * built with clear() and then set(), so unset fields are zero and the comparison covers the full
 * instant, down to milliseconds.
 */
package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The listing parsers on fixed listing lines.
 */
public class ParserTest {

    @Test
    void unixParserReadsLinksAndDates() throws Exception {
        UnixParser parser = new UnixParser();
        // The name ends at the arrow, and the rest of the line becomes the link target.
        FtpFile link = parser.parseLine("lrwxrwxrwx 1 user group 6 Jan 5 2020 link -> target");
        assertEquals("link", link.getFilename());
        assertEquals("target", link.getLinkTarget());
        assertTrue(link.isLink());

        // a date with a year has no time of day
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2020, Calendar.JANUARY, 5);
        assertEquals(expected.getTime(), parser.getDateTime(link));
        // a given time zone applies to a date with a year too
        TimeZone zone = TimeZone.getTimeZone("GMT+13:00");
        Calendar zoned = Calendar.getInstance(zone);
        zoned.clear();
        zoned.set(2020, Calendar.JANUARY, 5);
        // The third argument is passed as null; the expected instant is midnight in GMT+13, which
        // differs from the default-zone result unless the default zone is GMT+13 itself.
        assertEquals(zoned.getTime(), parser.getDateTime(link, zone, null));

        // a date with a time and no year that lies ahead of now is last year's
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.DAY_OF_MONTH, 2);
        String day = new SimpleDateFormat("MMM d", Locale.ENGLISH).format(ahead.getTime());
        // The time shown is 00:00, and the name keeps its inner space. Example: on March 10 the
        // line reads Mar 12 00:00, and the expected date is March 12 of the previous year at
        // midnight.
        FtpFile file = parser.parseLine("-rw-r--r-- 1 user group 10 " + day + " 00:00 file name");
        assertEquals("file name", file.getFilename());
        // Cloned from ahead so the expected year follows that date, even when two days ahead
        // crosses into a new year.
        Calendar lastYear = (Calendar) ahead.clone();
        lastYear.set(Calendar.HOUR_OF_DAY, 0);
        lastYear.set(Calendar.MINUTE, 0);
        lastYear.set(Calendar.SECOND, 0);
        lastYear.set(Calendar.MILLISECOND, 0);
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(lastYear.getTime(), parser.getDateTime(file));
    }

    @Test
    void numericDatesFallBackInsteadOfRollingOver() throws Exception {
        Calendar oct14 = Calendar.getInstance();
        oct14.clear();
        oct14.set(2003, Calendar.OCTOBER, 14);
        Calendar mar5 = Calendar.getInstance();
        mar5.clear();
        mar5.set(2024, Calendar.MARCH, 5);
        NTParser nt = new NTParser();
        // Fields up to 12 are read month first. 14 cannot be a month, so 14-10-03 is read day
        // first and still gives October 14, rather than a month 14 rolled into the next year.
        // Two-digit years 03 and 24 become 2003 and 2024.
        assertEquals(oct14.getTime(), nt.getFileDate("10-14-03"));
        assertEquals(mar5.getTime(), nt.getFileDate("03-05-24"));
        assertEquals(oct14.getTime(), nt.getFileDate("14-10-03"));
        VMSParser vms = new VMSParser();
        assertEquals(oct14.getTime(), vms.getFileDate("10-14-2003"));
        assertEquals(oct14.getTime(), vms.getFileDate("14-10-2003"));
        MvsParser mvs = new MvsParser();
        assertEquals(oct14.getTime(), mvs.getFileDate("10/14/03"));
        assertEquals(mar5.getTime(), mvs.getFileDate("03/05/24"));
        // The header line is skipped, and the Referred column, 2003/10/14, gives the file's date.
        FtpFile data = (FtpFile) mvs.parse(new BufferedReader(new StringReader(
                "Volume Unit Referred Ext Used Recfm Lrecl BlkSz Dsorg Dsname\n"
                + "VOL001 3390 2003/10/14 1 15 FB 80 3120 PS USER.DATA\n"))).nextElement();
        assertEquals(oct14.getTime(), mvs.getDateTime(data));
    }

    @Test
    void machineListingsAreUtcAndLeaveOutTheirOwnDirectories() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A default zone west of UTC makes a local-time reading of the stamps differ from the UTC
        // instant the assertions expect; the finally block restores the old default because it is
        // shared by the whole JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // The .5 after the seconds is a fraction giving 500 ms, and the pathname is everything
            // after the first space, its own space kept.
            MLSEntry entry = new MLSEntryAssembler().restoreEntry("modify=20240102030405.5;type=file; a b");
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.clear();
            utc.set(2024, Calendar.JANUARY, 2, 3, 4, 5);
            utc.set(Calendar.MILLISECOND, 500);
            assertEquals(utc.getTime(), entry.getLastModificationDate());
            assertEquals("a b", entry.getPathname());

            MLSDParser parser = new MLSDParser();
            Enumeration files = parser.parse(new BufferedReader(new StringReader(
                    "type=cdir;modify=20240102030405; /home\r\n"
                    + "type=pdir;modify=20240102030405; ..\r\n"
                    + "type=dir;modify=20240102030405; sub\r\n"
                    + "type=file;size=3;modify=20240102030405; f\r\n")));
            List names = new ArrayList();
            while (files.hasMoreElements()) {
                FtpFile file = (FtpFile) files.nextElement();
                names.add(file.getFilename());
                // These lines carry no fraction, so the expected instant drops the 500 ms set
                // above.
                utc.set(Calendar.MILLISECOND, 0);
                assertEquals(utc.getTime(), parser.getDateTime(file));
            }
            // The cdir and pdir entries, /home and .., are left out, so only sub and f come back,
            // in listing order.
            assertEquals(List.of("sub", "f"), names);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
