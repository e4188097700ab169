/*
 * Tests DirectoryMonitor and FileMonitor by watching what they print, since they report only
 * through System.out. Each test swaps System.out for a PrintStream over a byte buffer and restores
 * it afterwards. The monitor threads write to that buffer, and await polls it for an expected
 * message. nextPass clears the buffer around one "Checking" line, so each later await sees only
 * output from passes after that point. awaitThreads counts live monitor threads across the whole
 * JVM, which lets a test check how start and stop create and end them.
 */
package com.elrorio.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The monitors report only by printing to System.out.
 */
class MonitorTest {

    @TempDir
    File dir;

    /**
     * Set when the test instance is built, before capture runs, so it holds the real standard
     * output that restore puts back.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void capture() {
        // Autoflush pushes each printed line into the buffer right away, so await can see text
        // that the monitor thread has just written.
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
    }

    private void await(String text) throws InterruptedException {
        // Checks up to 200 times, 25 ms apart, which is about 5 s before the assertion reports the
        // captured text.
        for (int i = 0; i < 200 && !out.toString().contains(text); i++) {
            Thread.sleep(25);
        }
        assertTrue(out.toString().contains(text), text + " not in: " + out);
    }

    private void nextPass(String check) throws InterruptedException {
        // Clearing, waiting for a fresh "Checking" line and clearing again makes sure a full pass
        // has started after the previous step. A following await then cannot match text that an
        // earlier pass printed.
        out.reset();
        await(check);
        out.reset();
    }

    /**
     * Polls every 10 ms, up to 200 times, until exactly count live threads of the given class
     * exist. Because it looks at every thread in the JVM, threads left over from other tests would
     * change the count.
     */
    private static void awaitThreads(Class type, int count) throws InterruptedException {
        long alive = 0;
        for (int i = 0; i < 200; i++) {
            alive = Thread.getAllStackTraces().keySet().stream().filter(t -> type.isInstance(t) && t.isAlive()).count();
            if (alive == count) {
                return;
            }
            Thread.sleep(10);
        }
        assertEquals(count, alive, type.getSimpleName());
    }

    @Test
    void startTwiceRunsOneThreadAndStopRightAfterStartEndsIt() throws Exception {
        File f = new File(dir, "c.txt");
        Files.writeString(f.toPath(), "1");
        DirectoryMonitor dm = new DirectoryMonitor(new File[]{dir}, 20);
        FileMonitor fm = new FileMonitor(f, 20);
        // Starting from zero means the later counts of 1 can come only from the starts in this
        // test.
        awaitThreads(DirectoryMonitor.DirectoryMonitorThread.class, 0);
        awaitThreads(FileMonitor.FileMonitorThread.class, 0);

        // A stop issued right after start must still end the thread; the next checks expect zero
        // alive.
        dm.start();
        dm.stop();
        fm.start();
        fm.stop();
        awaitThreads(DirectoryMonitor.DirectoryMonitorThread.class, 0);
        awaitThreads(FileMonitor.FileMonitorThread.class, 0);

        // A second start on a monitor that is already running must not create another thread, so
        // exactly one of each is expected.
        dm.start();
        dm.start();
        fm.start();
        fm.start();
        try {
            awaitThreads(DirectoryMonitor.DirectoryMonitorThread.class, 1);
            awaitThreads(FileMonitor.FileMonitorThread.class, 1);
        } finally {
            dm.stop();
            fm.stop();
        }
    }

    @Test
    void directoryMonitorReportsAddedChangedRemoved() throws Exception {
        DirectoryMonitor monitor = new DirectoryMonitor(new File[]{dir}, 20);
        monitor.start();
        try {
            // Waiting for a pass before creating the file makes a.txt new compared with a listing
            // the monitor has already taken.
            nextPass("Checking dir");
            File f = new File(dir, "a.txt");
            Files.writeString(f.toPath(), "1");
            await("New file added");
            nextPass("Checking dir");
            // Moving the timestamp back 10 s gives a value clearly different from the one the
            // earlier pass recorded, so the change shows up even with coarse timestamp resolution.
            f.setLastModified(f.lastModified() - 10000);
            await("File changed");
            nextPass("Checking dir");
            f.delete();
            await("File removed");
        } finally {
            monitor.stop();
        }
    }

    @Test
    void fileMonitorReportsChangedAndRemoved() throws Exception {
        File f = new File(dir, "b.txt");
        Files.writeString(f.toPath(), "1");
        FileMonitor monitor = new FileMonitor(f, 20);
        monitor.start();
        try {
            // Before modifying the file, waits for a pass that has already recorded its current
            // timestamp.
            nextPass("Checking file");
            f.setLastModified(f.lastModified() - 10000);
            await("!!!File has been modified!!!");
            f.delete();
            await("!!!File no longer exists!!!");
        } finally {
            monitor.stop();
        }
    }
}
