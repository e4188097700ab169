package com.elrorio.util;

import java.io.Console;
import java.io.IOException;
import java.io.InputStream;

/**
 * Prompts for a password without showing it.
 */
public class PasswordField {

    /**
     * Prints the prompt and reads one line as a password. From the console's own input the typed
     * characters are not echoed; from any other stream the line is read as it comes.
     *
     * @param in the stream to read from
     * @param prompt the prompt, printed without a new line
     *
     * @return the password without its line end, or <code>null</code> at end of input
     *
     * @throws IOException if an I/O error has occurred
     */
    public char[] getPassword(InputStream in, String prompt) throws IOException {
        Assert.notNull(in);

        final Console console = System.console();
        if (in == System.in && console != null) {
            return console.readPassword("%s", prompt);
        }

        System.out.print(prompt);
        System.out.flush();

        // LineReader reads byte by byte, so nothing after the line is taken from the stream.
        String password = new LineReader(in, new char[] {'\n'}).readLine();
        if (password == null) {
            return null;
        }
        if (password.endsWith("\r")) {
            password = password.substring(0, password.length() - 1);
        }
        return password.toCharArray();
    }
}
