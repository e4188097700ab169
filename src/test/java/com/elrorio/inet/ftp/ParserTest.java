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
        FtpFile link = parser.parseLine("lrwxrwxrwx 1 user group 6 Jan 5 2020 link -> target");
        assertEquals("link", link.getFilename());
        assertEquals("target", link.getLinkTarget());
        assertTrue(link.isLink());

        // a date with a year has no time of day
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2020, Calendar.JANUARY, 5);
        assertEquals(expected.getTime(), parser.getDateTime(link));

        // a date with a time and no year that lies ahead of now is last year's
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.DAY_OF_MONTH, 2);
        String day = new SimpleDateFormat("MMM d", Locale.ENGLISH).format(ahead.getTime());
        FtpFile file = parser.parseLine("-rw-r--r-- 1 user group 10 " + day + " 00:00 file name");
        assertEquals("file name", file.getFilename());
        Calendar lastYear = (Calendar) ahead.clone();
        lastYear.set(Calendar.HOUR_OF_DAY, 0);
        lastYear.set(Calendar.MINUTE, 0);
        lastYear.set(Calendar.SECOND, 0);
        lastYear.set(Calendar.MILLISECOND, 0);
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(lastYear.getTime(), parser.getDateTime(file));
    }

    @Test
    void machineListingsAreUtcAndLeaveOutTheirOwnDirectories() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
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
                utc.set(Calendar.MILLISECOND, 0);
                assertEquals(utc.getTime(), parser.getDateTime(file));
            }
            assertEquals(List.of("sub", "f"), names);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
