/*
 * Each test builds its input in memory or in a temporary folder and aims at one edge case:
 * delimiters, overlapping partial matches, a failing write, or links that loop or leave the tree.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Delimiter search, pattern matching and buffers: LineReader, IOTools.readSequence and writeFile,
 * ByteBuffer.indexOf, Buffer.set, Wildcard and DiskIterator.
 */
class TextScanningTest {

    /**
     * ISO-8859-1 turns each char into exactly one byte, so the test strings map straight onto the
     * bytes read.
     */
    private static InputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void lineReaderEndsWithoutAnExtraEmptyLine() throws IOException {
        LineReader r = new LineReader(in("a\r\nb\r\n"));
        assertEquals("a", r.readLine());
        assertEquals("b", r.readLine());
        // With a trailing CRLF hasDelimiter is true, and without one it is false; either way the
        // next read gives null, not an empty line.
        assertTrue(r.hasDelimiter());
        assertNull(r.readLine());

        r = new LineReader(in("a\r\nb"));
        assertEquals("a", r.readLine());
        assertEquals("b", r.readLine());
        assertFalse(r.hasDelimiter());
        assertNull(r.readLine());
    }

    @Test
    void readSequenceStopsAtADelimiterAfterAPartialMatch() throws IOException {
        // The first \r starts a match that fails at the second \r, which begins the real \r\n, so
        // a\r comes back with the stray \r kept.
        InputStream s = in("a\r\r\nX");
        assertArrayEquals("a\r".getBytes(), IOTools.readSequence(s, "\r\n".getBytes(), false));
        assertArrayEquals("X".getBytes(), IOTools.readSequence(s, "\r\n".getBytes(), false));

        StringBuffer buf = new StringBuffer();
        StringReader reader = new StringReader("a\r\r\nX");
        assertEquals(2, IOTools.readSequence(reader, buf, "\r\n", false));
        assertEquals("a\r", buf.toString());
    }

    @Test
    void byteBufferFindsAMatchStartingInsideAPartialOne() {
        ByteBuffer b = new ByteBuffer("aaab".getBytes());
        // Matching aab fails at index 0 on the third a; resuming past the bytes already compared
        // would miss the match at 1.
        assertEquals(1, b.indexOf("aab".getBytes()));
        assertTrue(b.contains("aab".getBytes()));
        assertEquals(-1, b.indexOf("abb".getBytes()));
    }

    @Test
    void bufferSetInsideTheDataKeepsTheRest() {
        Buffer b = new Buffer(4).append("abcdef".getBytes());
        // XY overwrites b and c at positions 1 and 2, leaving def and the length of 6 as they
        // were.
        b.set("XY".getBytes(), 0, 2, 1);
        assertEquals("aXYdef", new String(b.toByteArray()));
    }

    @Test
    void writeFileReportsAFailedWrite() {
        OutputStream full = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        };
        // OutputStreamWriter buffers chars, so the failure surfaces only if writeFile flushes or
        // closes the writer and passes the exception on.
        assertThrows(IOException.class, () -> IOTools.writeFile("abc", new OutputStreamWriter(full)));
    }

    @Test
    void wildcardMatchesWholeNames() {
        // A pattern must cover the whole name: abc*d still needs its d, and *.txt rejects a.txt.gz
        // though it contains .txt.
        assertFalse(new Wildcard("abc*d").matches("abc"));
        assertTrue(new Wildcard("abc*").matches("abc"));
        assertTrue(new Wildcard("*?x").matches("abx"));
        assertTrue(new Wildcard("**").matches("abc"));
        assertTrue(new Wildcard("*.txt").matches("a.b.txt"));
        assertFalse(new Wildcard("*.txt").matches("a.txt.gz"));
    }

    @Test
    void diskIteratorStarStaysInItsAlternative() {
        DiskIterator it = new DiskIterator(".", "*", false, false, false);
        // The star in *x must not run on into the y alternative, so zy fails while y alone
        // matches.
        assertFalse(it.match("*x|y", "zy"));
        assertTrue(it.match("*x|y", "y"));
        assertTrue(it.match("*.txt|*.log", "a.log"));
        assertTrue(it.match("a*", "a"));
        assertFalse(it.match("?.c", "ab.c"));
    }

    @Test
    void diskIteratorWalksThroughLinksOnce(@TempDir Path tmp) throws IOException {
        Path root = Files.createDirectories(tmp.toRealPath().resolve("root"));
        Files.createDirectories(root.resolve("a"));
        Files.writeString(root.resolve("a/f.txt"), "");
        // a/up loops back to root and link leads outside it; the walk must still end and list each
        // txt file once.
        Files.createSymbolicLink(root.resolve("a/up"), root);
        Files.writeString(Files.createDirectories(tmp.resolve("other/x")).resolve("h.txt"), "");
        Files.createSymbolicLink(root.resolve("link"), tmp.resolve("other/x"));
        Files.writeString(root.resolve("z.txt"), "");

        List names = new ArrayList();
        for (DiskIterator it = new DiskIterator(root.toString(), "*.txt", true, false, false); it.hasMoreElements();) {
            names.add(((File) it.nextElement()).getName());
        }
        Collections.sort(names);
        assertEquals(List.of("f.txt", "h.txt", "z.txt"), names);
    }
}
