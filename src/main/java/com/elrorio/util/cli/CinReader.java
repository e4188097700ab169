package com.elrorio.util.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * Cin stream reader
 *
 */
public final class CinReader {
    /**
     * One buffered reader wraps System.in for the life of the instance. Because BufferedReader
     * reads ahead, other readers of System.in may miss input it has already buffered.
     */
    private final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

    /**
     * Prompts user for input and reads user string. Prompt string
     * will be printed without new line at end.
     *
     * @param prompt a prompt string
     *
     * @return a user response string
     *
     * @throws java.io.IOException if an I/O error has occurred
     */
    public String prompt(final String prompt) throws IOException{
        return prompt(prompt, false);
    }

    /**
     * Prompts user for input and reads user string.
     * User prompted with a prompt string. User response
     * read from input stream will be as string value.
     *
     * @param prompt  a prompt string
     * @param newLine if true, new line will be added
     *                at end of prompt string output.
     *                If false, no new line will be added.
     *
     * @return a user response string
     *
     * @throws java.io.IOException if an I/O error has occurred
     */
    public String prompt(final String prompt, final boolean newLine) throws IOException{
        System.out.print(prompt);
        if (newLine) {
            System.out.println();
        }
        // readLine returns null at end of input.
        return reader.readLine();
    }

    /**
     * Prompts user for input and reads password string. Prompt string
     * will be printed without new line at end and password symbols will be replaced with '*'.
     * This method is useful for sensitive input, it doesn't echo text.
     *
     * @param prompt prompt string.
     *
     * @return a user response string.
     *
     * @throws java.io.IOException if an I/O error has occurred.
     */
    public String promptPassword(final String prompt) throws IOException{
        return promptPassword(prompt, '*', false);
    }

    /**
     * Prompts user for input and reads password string. Prompt string
     * will be printed without new line at end and password symbols will be replaced with specified echo char.
     * This method is useful for sensitive input, it doesn't echo text.
     *
     * @param prompt   prompt string.
     * @param echoChar symbol to echo in place of password symbols.
     * @param newLine if true, new line will be added
     *                at end of prompt string output.
     *                If false, no new line will be added.
     *
     * @return a user response string.
     *
     * @throws java.io.IOException if an I/O error has occurred.
     */
    public String promptPassword(final String prompt, final char echoChar, final boolean newLine) throws IOException{
        // The masking thread keeps overwriting the echo while prompt blocks in readLine. The
        // finally block stops it even if reading throws. stopMasking only clears a flag, so the
        // thread ends at its next loop check.
        final MaskingThread m = new MaskingThread(echoChar);
        try{
            m.start();
            return prompt(prompt, newLine);
        } finally{
            m.stopMasking();
        }
    }

    /**
     * Reads single line from console input and returns as string
     * reader has not printed anything before read!
     *
     * @return a line entered from console.
     *
     * @throws java.io.IOException if an I/O error has occurred.
     */
    public String read() throws IOException {
        return reader.readLine();
    }

    /**
     * Prompts user for input and reads user string.
     * User prompted until response matches any of specified
     * valid response strings. Prompt string
     * will be printed without new line at end.
     *
     * @param prompt      prompt string.
     * @param validResponses valid responses.
     *
     * @return  a user response string.
     *
     * @throws java.io.IOException if an I/O error has occurred.
     */
    public String prompt (
            final String prompt, final String[] validResponses) throws IOException {
        final List responsesList = makeResponses (validResponses);
        String response;

        do {
            // Responses are upper-cased on both sides, so matching ignores case. The response is
            // returned as typed, or null at end of input.
            response = prompt(prompt);
        } while (response != null && !responsesList.contains(response.toUpperCase()));

        return response;
    }

    private List makeResponses (String[] responses) {
        final List ret = new LinkedList();

        for (int i = 0; i < responses.length; ++i) {
            ret.add(responses[i].toUpperCase());
        }

        return ret;
    }

    private class MaskingThread extends Thread {
        /**
         * volatile lets the flag cleared by the reading thread be seen by the masking loop.
         */
        private volatile boolean masking = true;
        private char           echo;

        private MaskingThread(final char echoChar) {
            echo = echoChar;
        }

        public void stopMasking() {
            masking = false;
        }

        public void run() {
            int priority = Thread.currentThread().getPriority();
            // Priority is raised only for the masking loop and restored in finally, however the
            // loop ends.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                // masking starts true, so a stopMasking that comes before the thread runs is kept.
                while (masking) {
                    // "\b" steps back one column so the echo char overwrites the typed one.
                    System.out.print("\b" + echo);

                    try {
                        Thread.currentThread().sleep(1);

                    }catch(InterruptedException iex){
                        // This restores the interrupt status and ends masking at once.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }

            } finally {
                Thread.currentThread().setPriority(priority);
            }
        }
    }
}
