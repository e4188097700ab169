/*
 * Tests build a CommandLine from shared option constants, feed it argument arrays with
 * setArguments and read results through getOptionValue, isSet and toString. The same instance is
 * reused across calls, so each setArguments must drop values from the previous one, as the second
 * call in the first test checks.
 */
package com.elrorio.util.cli;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Option parsing as the shells and their commands use it.
 */
class CommandLineTest {

    private static final Option PORT = new PairOption("-port", "port", false, Option.ANY_POSITION);
    private static final Option USER = new PairOption("-u", "username", false, Option.ANY_POSITION);
    private static final Option DEBUG = new SingleOption("-d", false, Option.ANY_POSITION);
    /**
     * Accepts either del or rm, and at position 0 it must be the first argument, before the file
     * at position 1.
     */
    private static final MutuallyExclusiveOption DEL =
            new MutuallyExclusiveOption(new String[]{"del", "rm"}, true, 0);
    private static final Option FILE = new PositionedParameterOption("remote-file", 1);

    @Test
    void parsesPairSingleAndFreeOptions() {
        CommandLine cl = new CommandLine(new Option[]{PORT, USER, DEBUG});
        cl.setArguments(new String[]{"-d", "-u", "bob", "-port", "2121"});
        assertEquals("2121", cl.getOptionValue(PORT));
        assertEquals("bob", cl.getOptionValue(USER));
        assertTrue(cl.isSet(DEBUG));

        cl.setArguments(new String[]{"-u", "bob"});
        assertFalse(cl.isSet(DEBUG));
        assertNull(cl.getOptionValue(PORT));

        // A pair option given without its value is rejected rather than left null.
        assertThrows(IllegalArgumentException.class, () -> cl.setArguments(new String[]{"-u"}));
    }

    @Test
    void commandNameTakesEitherNameAndAPositionedParameter() {
        CommandLine cl = new CommandLine(new Option[]{DEL, FILE});
        cl.setArguments(new String[]{"rm", "a.txt"});
        assertEquals("rm", cl.getOptionValue(DEL));
        assertEquals("a.txt", cl.getOptionValue(FILE));

        CommandLine quit = new CommandLine(new Option[]{
                new MutuallyExclusiveOption(new String[]{"quit", "bye"}, true, Option.ANY_POSITION)});
        quit.setArguments(new String[]{"bye"});
        // Any word outside the listed names fails, even at ANY_POSITION.
        assertThrows(IllegalArgumentException.class, () -> quit.setArguments(new String[]{"exit"}));
    }

    @Test
    void missingRequiredOptionFailsAndUsageListsTheOptions() {
        CommandLine cl = new CommandLine(new Option[]{FILE, DEL, DEBUG});
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> cl.setArguments(new String[]{"del"}));
        assertEquals("missing required option", e.getMessage());
        // toString gives the usage: alternatives joined by |, positioned parameters in angle
        // brackets and optional options in square brackets, ordered by position rather than by the
        // array passed in.
        assertEquals("del|rm <remote-file> [-d]", cl.toString());
    }
}
