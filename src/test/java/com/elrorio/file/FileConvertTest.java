/*
 * Checks that FileConvert rewrites line ends between CR LF, LF and CR, both into a second file and
 * in place. It also checks that ISO-8859-1 bytes survive and that the listener gets an event
 * naming the input and output files.
 */
package com.elrorio.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileConvertTest {

    @TempDir
    File dir;

    private static byte[] latin1(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    void convertsAllWaysWithTheEncodingAndTellsTheListener() throws Exception {
        FileConvert fc = new FileConvert("ISO-8859-1");
        FileConvertedEvent[] last = new FileConvertedEvent[1];
        fc.addFileConvertListener(e -> last[0] = e);

        File dos = new File(dir, "dos.txt");
        File out = new File(dir, "out.txt");
        // Under ISO-8859-1 the é is one byte above 0x7F, so converting with any other charset
        // would change the bytes the asserts compare.
        Files.write(dos.toPath(), latin1("a\u00e9\r\nb"));

        fc.dosToUnix(dos, out);
        assertArrayEquals(latin1("a\u00e9\nb"), Files.readAllBytes(out.toPath()));
        assertEquals(dos, last[0].getInputFile());
        assertEquals(out, last[0].getOutputFile());

        // in place, round the three formats
        fc.unixToMac(out);
        assertArrayEquals(latin1("a\u00e9\rb"), Files.readAllBytes(out.toPath()));
        // After an in-place conversion the event's output file is the converted file itself, and
        // it must still exist.
        assertEquals(out, last[0].getOutputFile());
        assertTrue(last[0].getOutputFile().exists());
        fc.macToDos(out);
        assertArrayEquals(latin1("a\u00e9\r\nb"), Files.readAllBytes(out.toPath()));
        fc.dosToMac(out);
        fc.macToUnix(out);
        // Going DOS to Mac, Mac to Unix and Unix to DOS must return exactly the CR LF bytes.
        fc.unixToDos(out);
        assertArrayEquals(latin1("a\u00e9\r\nb"), Files.readAllBytes(out.toPath()));

        // a trailing delimiter stays one delimiter
        Files.write(dos.toPath(), latin1("x\r\ny\r\n"));
        // The one-argument form converts in place; "x\r\ny\r\n" becomes "x\ny\n", so the final CR
        // LF turns into one LF, neither dropped nor doubled.
        fc.dosToUnix(dos);
        assertArrayEquals(latin1("x\ny\n"), Files.readAllBytes(dos.toPath()));
    }
}
