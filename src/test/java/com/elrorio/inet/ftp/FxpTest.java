/*
 * Copies files between two local FTP servers with Fxp and checks both the copied files and the
 * listener events. writeSource fills the source server's folder. The test then issues a
 * single-file, a whole-directory, a pattern and a missing-file transfer in that order, and
 * assertCopied checks the destination folder and the event list that record built. The helpers are
 * public and static so the Fxps test in another package can run the same setup and checks over
 * TLS.
 */
package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.elrorio.test.FtpTestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Server-to-server copies with Fxp between two Apache FtpServers.
 */
public class FxpTest {

    @TempDir
    File source;
    @TempDir
    File destination;

    /**
     * Creates any missing parent folders first, so a nested path such as tree/sub/s.txt can be
     * written in one call.
     */
    public static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    public static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }

    public static void writeSource(File source) throws Exception {
        write(new File(source, "one.txt"), "one");
        write(new File(source, "tree/t.txt"), "t");
        write(new File(source, "tree/sub/s.txt"), "s");
        write(new File(source, "m1.dat"), "m1");
        write(new File(source, "m2.dat"), "m2");
        // m.txt sits beside m1.dat and m2.dat but must not match the pattern transfer;
        // assertCopied checks that it is absent.
        write(new File(source, "m.txt"), "m");
    }

    public static void assertCopied(File destination, List events) throws Exception {
        assertEquals("one", read(new File(destination, "one.txt")));
        assertEquals("t", read(new File(destination, "tree/t.txt")));
        assertEquals("s", read(new File(destination, "tree/sub/s.txt")));
        assertEquals("m2", read(new File(destination, "m2.dat")));
        assertEquals("m1", read(new File(destination, "m1.dat")));
        assertFalse(new File(destination, "m.txt").exists());
        // one, t, s, m1, m2, missing: each starts and ends; missing also fails
        for (String name : List.of("one.txt", "t.txt", "s.txt", "m1.dat", "m2.dat")) {
            // indexOf finds the first match, so this requires each end event to come right after
            // its start, with no other event between them.
            assertEquals(events.indexOf("start " + name) + 1, events.indexOf("end " + name), events.toString());
        }
        // the RETR fails, and so may the STOR that waits for its data
        List last = events.subList(events.indexOf("start missing.txt"), events.size());
        assertEquals("failed missing.txt", last.get(1), events.toString());
        assertEquals(List.of("end missing.txt"), last.subList(last.lastIndexOf("failed missing.txt") + 1, last.size()));
        // The five good files give 10 events before missing.txt starts, and missing's own start
        // and end make 12; this holds however many failed events missing.txt produces.
        assertEquals(12, events.size() - last.size() + 2, events.toString());
    }

    public static FxpListener record(final List events) {
        return new FxpListener() {
            public void fxpStart(FxpStartEvent event) {
                events.add("start " + event.getFilename());
            }

            public void fxpEnd(FxpEndEvent event) {
                events.add("end " + event.getFilename());
            }

            public void fxpFailed(FxpFailedEvent event) {
                events.add("failed " + event.getFilename());
            }
        };
    }

    @Test
    void copiesFileTreeAndFilteredSet() throws Exception {
        writeSource(source);
        FtpTestServer a = FtpTestServer.start(source);
        FtpTestServer b = FtpTestServer.start(destination);
        try {
            Ftp from = new Ftp("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, a.getPort());
            Ftp to = new Ftp("127.0.0.1", FtpTestServer.USER, FtpTestServer.PASSWORD, b.getPort());
            // A Vector, so the listener's appends to it are synchronized.
            List events = new Vector();
            Fxp fxp = new Fxp();
            fxp.addFxpListener(record(events));

            fxp.transfer(from, to, "one.txt");
            fxp.transferDir(from, to, "tree");
            fxp.mtransfer(from, to, "m\\d\\.dat");
            // Must stay last: assertCopied treats every event from start missing.txt onward as
            // belonging to this copy.
            fxp.transfer(from, to, "missing.txt");

            assertCopied(destination, events);
            from.disconnect();
            to.disconnect();
        } finally {
            a.stop();
            b.stop();
        }
    }
}
