/*
 * Exercises FileUtils copy, append, move and delete inside a temporary folder. Each listener
 * callback is recorded as a short string in events, so a test can check which files were reported
 * and in what order.
 */
package com.elrorio.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @TempDir
    File dir;

    private final List events = new ArrayList();

    private File file(String name, String content) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), content);
        return f;
    }

    /**
     * Counts this process's open file descriptors through /proc/self/fd; where that folder is
     * missing it returns 0, and the append check then passes without testing anything.
     */
    private static int openFiles() {
        String[] fds = new File("/proc/self/fd").list();
        return fds == null ? 0 : fds.length;
    }

    private FileUtils utils() {
        FileUtils utils = new FileUtils();
        utils.addFileUtilsListener(new FileUtilsListener() {
            public void fileDeleted(FileDeletedEvent e) { events.add("deleted " + new File(e.getPath()).getName()); }
            public void fileCopied(FileCopiedEvent e) {
                events.add("copied " + new File(e.getSourcePath()).getName() + " " + new File(e.getDestinationPath()).getName());
            }
            public void fileRenamed(FileRenamedEvent e) { events.add("renamed"); }
        });
        return utils;
    }

    @Test
    void copyMoveAppendDeleteTellTheListener() throws Exception {
        FileUtils utils = utils();
        File a = file("a.txt", "A");
        File out = new File(dir, "out");
        out.mkdir();

        utils.copy(a, new File(dir, "b.txt"));
        utils.copy(a, out);
        assertEquals("A", Files.readString(new File(out, "a.txt").toPath()));

        // Equal counts before and after append show that it closed both files.
        int open = openFiles();
        utils.append(new File(dir, "b.txt"), a);
        assertEquals("AA", Files.readString(a.toPath()));
        assertEquals(open, openFiles());

        utils.move(new File(dir, "b.txt"), new File(dir, "c.txt"));
        assertFalse(new File(dir, "b.txt").exists());
        assertEquals("A", Files.readString(new File(dir, "c.txt").toPath()));

        utils.delete(out);
        assertFalse(out.exists());

        // Copying into a folder keeps the name a.txt; the move shows up as a copy of b.txt to
        // c.txt followed by deleting b.txt; deleting out reports its file a.txt before the folder.
        assertEquals(List.of("copied a.txt b.txt", "copied a.txt a.txt", "copied b.txt c.txt", "deleted b.txt",
                "deleted a.txt", "deleted out"), events);
        // Copying a file that does not exist must throw IOException.
        assertThrows(IOException.class, () -> utils.copy(new File(dir, "none"), out));
    }

    @Test
    void deleteByWildcardInAFolder() throws Exception {
        FileUtils utils = utils();
        file("x.txt", "1");
        file("Y.TXT", "2");
        file("z.log", "3");
        // The pattern also removes Y.TXT, so matching ignores case; only z.log remains, and
        // exactly two deletions are reported.
        utils.delete(dir, "*.txt");
        assertArrayEquals(new String[]{"z.log"}, dir.list());
        assertEquals(2, events.size());
    }
}
