package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Delimiter search and pattern matching: LineReader, IOTools.readSequence, ByteBuffer.indexOf,
 * Wildcard and DiskIterator.match.
 */
class TextScanningTest {

    private static InputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void lineReaderEndsWithoutAnExtraEmptyLine() throws IOException {
        LineReader r = new LineReader(in("a\r\nb\r\n"));
        assertEquals("a", r.readLine());
        assertEquals("b", r.readLine());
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
        assertEquals(1, b.indexOf("aab".getBytes()));
        assertTrue(b.contains("aab".getBytes()));
        assertEquals(-1, b.indexOf("abb".getBytes()));
    }

    @Test
    void wildcardMatchesWholeNames() {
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
        assertFalse(it.match("*x|y", "zy"));
        assertTrue(it.match("*x|y", "y"));
        assertTrue(it.match("*.txt|*.log", "a.log"));
        assertTrue(it.match("a*", "a"));
        assertFalse(it.match("?.c", "ab.c"));
    }
}
