/*
 * Runs FTCL scripts through FTCLParser's main in a separate process. One FTP/FTPS server and one
 * SSH server are started once for the class, each on its own static root. ftcl writes the script
 * into the per-test local directory and runs it there with the given standard input and the test
 * trust store. Each test checks the exit code and output, then the files left on the server and
 * local sides.
 */
package com.elrorio.ftcl;

import static com.elrorio.ftcl.Program.files;
import static com.elrorio.ftcl.Program.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.elrorio.test.FtpTestServer;
import com.elrorio.test.SshTestServer;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FTCL scripts run by FTCLParser's main over FTP and FTPS (Apache FtpServer) and SFTP (Apache MINA SSHD);
 * together they use every statement.
 */
class FTCLParserTest {

    @TempDir
    static File ftpRoot;
    @TempDir
    static File sshRoot;
    static FtpTestServer ftp;
    static SshTestServer ssh;

    @TempDir
    File local;

    @BeforeAll
    static void startServers() throws Exception {
        ftp = FtpTestServer.start(ftpRoot);
        ssh = SshTestServer.start(sshRoot);
    }

    @AfterAll
    static void stopServers() throws Exception {
        ftp.stop();
        ssh.stop();
    }

    /** Writes the script lines to a file and runs it with the given standard input. */
    private Program ftcl(String input, String... lines) throws Exception {
        // Lines are joined with newlines and end with one, so the last statement is terminated
        // too.
        files(local, "script.ftcl", String.join("\n", lines) + "\n");
        // The trust store system properties let the FTPS connections accept the test server's
        // certificate.
        return Program.run(local, input, "-Djavax.net.ssl.trustStore=" + FtpTestServer.KEYSTORE,
            "-Djavax.net.ssl.trustStorePassword=" + FtpTestServer.KEYSTORE_PASSWORD, FTCLParser.class.getName(),
            "script.ftcl");
    }

    @Test
    void ftpScript() throws Exception {
        // Arguments after the directory come in pairs of file name and content.
        files(ftpRoot, "r.txt", "rrr", "rdir/x.txt", "x", "m1.dat", "d", "m2.dat", "e");
        files(local, "a.txt", "aaa\n", "b.txt", "bbb\n", "one.log", "l", "tree/sub/c.txt", "c", "src.txt", "s",
            "x.tmp", "t", "ld/x/y.txt", "y", "err.sh", "seq 20001 40000 >&2\n");
        // Standard input answers prompt and promptmask in order, setting password to "secret" and
        // again to "again".
        Program run = ftcl("secret\nagain\n",
            "# every statement but the FTPS and SFTP settings",
            "set hostname \"127.0.0.1\"",
            "set port " + ftp.getPort(),
            "set passive true",
            "set secure false",
            "set user 'test'",
            "set username ${user}",
            "prompt password \"Password: \"",
            "promptmask again \"Again: \"",
            "set logfile \"logs/ftp.log\"",
            "msg \"user ${username} again ${again}\"",
            "lcd \"" + local.getAbsolutePath() + "\"",
            "connect",
            "mode ascii",
            "mode binary",
            "cd \"rdir\"",
            "dir",
            "cd \"/\"",
            "get \"r.txt\"",
            "mget \"*.dat\"",
            "getdir \"rdir\"",
            "deldir \"rdir\"",
            "put \"a.txt\"",
            "put \"a.txt\" \"a2.txt\"",
            "append \"b.txt\" \"a2.txt\"",
            "mput \"*.log\"",
            "putdir \"tree\"",
            "rename \"a2.txt\" \"a3.txt\"",
            "del \"a.txt\"",
            "cmd \"NOOP\"",
            "wait 1",
            "exec \"seq 1 20000\"",
            "exec \"sh err.sh\"",
            "copy \"src.txt\" \"copy.txt\"",
            "move \"copy.txt\" \"moved.txt\"",
            "lrename \"moved.txt\" \"renamed.txt\"",
            "ldel \"*.tmp\"",
            "ldeldir \"ld\"",
            "disconnect");
        // Exit code 0, and the output checks include the two prompt texts.
        run.assertOutput(0, "Password: Again: ");
        // msg expands ${username}, which was set from ${user}, and ${again} into the log. The log
        // also records the TYPE A command, the rdir listing and the NOOP reply.
        Program.assertContains(read(local, "logs/ftp.log"), "user test again again\n", "TYPE A\n", " x.txt\r\n",
            "NOOP\n200 ", "\n19999\n20000\n", "\n39999\n40000\n");

        // put copies a.txt to a2.txt as "aaa\n", append adds "bbb\n", and rename moves the result
        // to a3.txt.
        assertEquals("aaa\nbbb\n", read(ftpRoot, "a3.txt"));
        assertEquals("l", read(ftpRoot, "one.log"));
        assertEquals("c", read(ftpRoot, "tree/sub/c.txt"));
        for (String gone : new String[]{"a.txt", "a2.txt", "rdir"}) {
            assertFalse(new File(ftpRoot, gone).exists(), gone);
        }
        assertEquals("rrr", read(local, "r.txt"));
        assertEquals("d", read(local, "m1.dat"));
        assertEquals("e", read(local, "m2.dat"));
        assertEquals("x", read(local, "rdir/x.txt"));
        assertEquals("s", read(local, "renamed.txt"));
        for (String gone : new String[]{"copy.txt", "moved.txt", "x.tmp", "ld"}) {
            assertFalse(new File(local, gone).exists(), gone);
        }
    }

    @Test
    void ftpsScriptExplicitThenImplicit() throws Exception {
        files(local, "f.txt", "fff");
        Program run = ftcl("",
            "set hostname \"127.0.0.1\"",
            "set username \"test\"",
            "set password \"secret\"",
            "set protocol \"ftps\"",
            "set port " + ftp.getPort(),
            "connect",
            "put \"f.txt\" \"s1.txt\"",
            "disconnect",
            "set protocol \"ftps-implicit\"",
            "set port " + ftp.getImplicitPort(),
            "connect",
            "get \"s1.txt\"",
            "disconnect");
        // The output must show the AUTH TLS exchange with its 234 reply, the PROT P exchange with
        // its 200 reply, and both transfers.
        run.assertOutput(0, "AUTH TLS\n234 ", "PROT P\n200 ", "Uploaded s1.txt", "Downloaded s1.txt");
        assertEquals("fff", read(ftpRoot, "s1.txt"));
        assertEquals("fff", read(local, "s1.txt"));
    }

    @Test
    void sftpScriptWithKeyStopsAtAMissingFile() throws Exception {
        // The script logs in with this key and sets no password.
        File key = Program.writeKey(new File(local, "id_rsa"), ssh);
        files(local, "lines.txt", "l1\nl2\n");
        files(sshRoot, "r.txt", "rrr");
        Program run = ftcl("",
            "set protocol \"sftp\"",
            "set hostname \"127.0.0.1\"",
            "set port " + ssh.getPort(),
            "set username \"test\"",
            "set privatekey \"" + key.getAbsolutePath() + "\"",
            "set lineterm \"CRLF\"",
            "mode ascii",
            "connect",
            "put \"lines.txt\"",
            "mode binary",
            "put \"lines.txt\" \"bin.txt\"",
            "cmd \"NOOP\"",
            "get \"r.txt\"",
            "get \"missing.txt\"",
            "msg \"not reached\"");
        // Exit code 1: cmd only prints that it is unsupported and the script goes on, but the
        // failed download stops it before the last msg.
        run.assertOutput(1, "CMD command not supported in SFTP protocol", "Downloaded r.txt",
            "Error: Error downloading file\"missing.txt\": ");
        assertFalse(run.output.contains("not reached"), run.output);
        // With line terminator CRLF in ASCII mode, the upload turns "\n" into "\r\n". After mode
        // binary the bytes go up unchanged.
        assertEquals("l1\r\nl2\r\n", read(sshRoot, "lines.txt"));
        assertEquals("l1\nl2\n", read(sshRoot, "bin.txt"));
        assertEquals("rrr", read(local, "r.txt"));
    }

    @Test
    void syntaxErrorStopsBeforeTheFirstStatement() throws Exception {
        Program run = ftcl("", "msg \"first\"", "msg second");
        run.assertOutput(1, "Error: Encountered \" <NAME> \"second \"\" at line 2, column 5.");
        assertFalse(run.output.contains("first"), run.output);
    }
}
