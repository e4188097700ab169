package com.elrorio.ftcl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.test.SshTestServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One run of a program from its main class in a child JVM on the test class path: standard input
 * piped in, standard output and error captured, the exit code kept.
 */
final class Program {

    final int exitCode;
    final String output;

    private Program(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    /**
     * Runs <code>java -cp &lt;class path&gt; command...</code> in the given folder; the command holds
     * the JVM options, the main class and its arguments.
     */
    static Program run(File dir, String input, String... command) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(command));
        File out = File.createTempFile("program", ".out");
        try {
            Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
            try (OutputStream in = p.getOutputStream()) {
                in.write(input.getBytes());
            }
            if (!p.waitFor(2, TimeUnit.MINUTES)) {
                p.destroyForcibly();
            }
            // The masking echo of the shells' password prompt ("\b*") is dropped.
            return new Program(p.waitFor(), new String(Files.readAllBytes(out.toPath())).replace("\b*", ""));
        } finally {
            out.delete();
        }
    }

    /** Asserts the exit code, and that the output holds each of the parts. */
    void assertOutput(int exitCode, String... parts) {
        assertTrue(this.exitCode == exitCode, "exit code " + this.exitCode + ":\n" + output);
        assertContains(output, parts);
    }

    static void assertContains(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), "missing \"" + part + "\" in:\n" + text);
        }
    }

    /** Writes a new RSA key in the OpenSSH PEM format to the file and lets the server accept it. */
    static File writeKey(File file, SshTestServer server) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        server.authorizeKey(pair.getPublic());
        // The PKCS#8 encoding of a 2048-bit RSA key is a 26-byte header around the PKCS#1 key.
        byte[] pkcs8 = pair.getPrivate().getEncoded();
        byte[] pkcs1 = Arrays.copyOfRange(pkcs8, 26, pkcs8.length);
        Files.write(file.toPath(), ("-----BEGIN RSA PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(pkcs1)
            + "\n-----END RSA PRIVATE KEY-----\n").getBytes());
        return file;
    }

    /** Writes text files, each given as a path below the folder and its content. */
    static void files(File dir, String... pathsAndContents) throws Exception {
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            File file = new File(dir, pathsAndContents[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pathsAndContents[i + 1].getBytes());
        }
    }

    static String read(File dir, String path) throws Exception {
        return new String(Files.readAllBytes(new File(dir, path).toPath()));
    }
}
