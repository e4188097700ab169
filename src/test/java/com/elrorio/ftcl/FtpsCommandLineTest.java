package com.elrorio.ftcl;

import static com.elrorio.ftcl.Program.files;
import static com.elrorio.ftcl.Program.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.test.FtpTestServer;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jftps program, run from its main class against Apache FtpServer over explicit and implicit TLS.
 */
class FtpsCommandLineTest {

    @TempDir
    File root;
    @TempDir
    File local;
    FtpTestServer server;

    @BeforeEach
    void start() throws Exception {
        server = FtpTestServer.start(root);
        files(root, "r.txt", "rrr", "rdir/x.txt", "x", "big.txt", "0123456789", "part.txt", "01234", "m1.dat", "d",
            "m2.dat", "e");
        files(local, "a.txt", "aaa\n", "b.txt", "bbb\n", "one.log", "l", "tree/sub/c.txt", "c", "full.txt", "0123456789",
            "big.part", "012", "del.txt", "x", "ren.txt", "r", "ld/x/y.txt", "y", "sub/s.txt", "s");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private Program jftps(String input, String... args) throws Exception {
        String[] command = new String[args.length + 3];
        command[0] = "-Djavax.net.ssl.trustStore=" + FtpTestServer.KEYSTORE;
        command[1] = "-Djavax.net.ssl.trustStorePassword=" + FtpTestServer.KEYSTORE_PASSWORD;
        command[2] = FtpsCommandLine.class.getName();
        System.arraycopy(args, 0, command, 3, args.length);
        return Program.run(local, input, command);
    }

    @Test
    void explicitSessionRunsEveryCommand() throws Exception {
        String port = String.valueOf(server.getPort());
        Program run = jftps(String.join("\n", "help", "help get", "bogus", "pwd", "cd rdir", "pwd", "cdup", "pwd", "cd",
            "ls", "dir rdir", "nlist", "debug", "ascii", "binary", "site ZONE", "debug false", "site",
            "put a.txt", "put a.txt a2.txt", "put", "put missing.txt", "append b.txt a2.txt", "append missing.txt",
            "rename a2.txt a4.txt", "rename a2.txt", "size a4.txt", "size", "modtime a4.txt", "modtime",
            "put a.txt a3.txt", "putuniq a.txt", "putuniq missing.txt", "del a.txt", "rm a3.txt", "del",
            "reput full.txt part.txt", "reput missing.txt", "mput *.log", "mput", "putdir tree", "putdir missing",
            "ls tree/sub", "deldir tree", "rmdir", "get r.txt", "get r.txt r-copy.txt", "get",
            "reget big.txt big.part", "reget", "mget *.dat", "mget", "getdir rdir", "getdir",
            "lrename ren.txt ren2.txt", "lrename ren.txt", "ldel del.txt", "ldel missing.txt", "ldeldir ld",
            "ldeldir missing", "lcd sub", "lpwd", "ldir", "lcd missing", "lcd " + local.getAbsolutePath(),
            "open 127.0.0.1 abc", "open", "disconnect", "open 127.0.0.1 " + port, "size big.txt", "close", "bye", ""),
            "-u", FtpTestServer.USER, "-p", FtpTestServer.PASSWORD, "-port", port, "127.0.0.1");

        String sub = new File(local, "sub").getCanonicalPath();
        run.assertOutput(0, "del/rm           Deletes remote file.\r\n", "quit/bye ", "site ", "putuniq ",
            "jftps>Downloads remote file.\n", "Invalid command. Type help for help", "jftps>/\n", "jftps>/rdir\n",
            "jftps>jftps>/\n", "Usage: cd <remote-directory>", " m1.dat\r\n", " x.txt\r\n", "\nm2.dat\n",
            "TYPE A\n200 ", "SITE ZONE\n200 ", "Usage: site <command>",
            "Uploaded file " + new File(local, "a.txt").getCanonicalPath() + " to /a2.txt",
            "Usage: put <local-file> [remote-file]", "Local file does not exist: missing.txt",
            "Uploaded file " + new File(local, "b.txt").getCanonicalPath() + " to /a2.txt",
            "Usage: rename <from> <to>", "jftps>8\n", "Usage: size <remote-file>", "Usage: modtime <remote-file>",
            "Usage: del|rm <remote-file>", " to /a.txt.", "Usage: mput <filter>",
            "Local directory does not exist: missing", " c.txt\r\n", "Usage: deldir|rmdir <remote-directory>",
            "Downloaded file /r.txt to " + new File(local, "r-copy.txt").getCanonicalPath(),
            "Usage: get <remote-file> [local-file]", "Usage: reget <remote-file> [local-file]", "Usage: mget <filter>",
            "Usage: getdir <remote-dir>", "Usage: lrename <from> <to>", "jftps>" + sub + "\n", "jftps>s.txt\n",
            "Invalid port parameter.", "Usage: open <host> [port]", "jftps>10\n");
        assertFalse(run.output.contains("Error") || run.output.contains("STOR "), run.output);
        assertTrue(run.output.matches("(?s).*jftps>\\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d .*"), "modtime");

        assertEquals("aaa\nbbb\n", read(root, "a4.txt"));
        assertEquals("0123456789", read(root, "part.txt"));
        assertEquals("l", read(root, "one.log"));
        assertEquals(1, root.list((d, n) -> n.startsWith("a.txt.")).length);
        for (String gone : new String[]{"a.txt", "a2.txt", "a3.txt", "tree"}) {
            assertFalse(new File(root, gone).exists(), gone);
        }
        assertEquals("rrr", read(local, "r.txt"));
        assertEquals("rrr", read(local, "r-copy.txt"));
        assertEquals("0123456789", read(local, "big.part"));
        assertEquals("d", read(local, "m1.dat"));
        assertEquals("e", read(local, "m2.dat"));
        assertEquals("x", read(local, "rdir/x.txt"));
        assertEquals("r", read(local, "ren2.txt"));
        for (String gone : new String[]{"ren.txt", "del.txt", "ld"}) {
            assertFalse(new File(local, gone).exists(), gone);
        }
    }

    @Test
    void implicitSessionAsksForUserAndPassword() throws Exception {
        Program run = jftps(FtpTestServer.USER + "\n" + FtpTestServer.PASSWORD + "\nput a.txt imp.txt\nget imp.txt back.txt\nquit\n",
            "-t", "implicit", "-port", String.valueOf(server.getImplicitPort()), "127.0.0.1");
        run.assertOutput(0, "Username: ", "Password: ", "Uploaded file ", "Downloaded file /imp.txt to ");
        assertEquals("aaa\n", read(root, "imp.txt"));
        assertEquals("aaa\n", read(local, "back.txt"));
        assertEquals(990, new FtpsParameters(new String[]{"-t", "implicit", "host"}).createFileTransfer().getPort());
    }

    @Test
    void badStartGivesTheUsage() throws Exception {
        String usage = "Usage: [-u <username>] [-p <password>] [-port <port>] [-d] [-t <connection type: (implicit | explicit)>] host";
        jftps("").assertOutput(1, usage);
        jftps("", "-t", "IMPLICIT", "127.0.0.1").assertOutput(1, usage);
        jftps("", "-port", "abc", "127.0.0.1").assertOutput(1, usage);
    }
}
