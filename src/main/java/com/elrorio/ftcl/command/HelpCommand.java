/*
 * Prints help for the client's commands. With a command name as argument it prints that command's
 * description. Otherwise it prints every registered command sorted by name, with descriptions
 * aligned in one column. Commands are read from the CommandLineClient on each call rather than
 * cached, so commands registered later still appear.
 */
package com.elrorio.ftcl.command;

import com.elrorio.ftcl.Command;
import com.elrorio.ftcl.CommandLineClient;
import com.elrorio.util.Assert;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PositionedParameterOption;
import com.elrorio.util.cli.SingleOption;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Shows list of available commands.
 */
public class HelpCommand extends AbstractCommand {

    private static final Option HELP_OPTION = new SingleOption("help", true, 0);

    private static final Option COMMAND_OPTION = new PositionedParameterOption("command", false, 1);

    private static final String DESCRIPTION = "Shows list of available commands or help on a specific command.";

    private static final char NAME_ALIAS_SEPARATOR = '/';

    /**
     * Source of the command list and of lookups by name; required to be non-null.
     */
    private CommandLineClient client;

    /**
     * Creates command instance with specified client.
     *
     * @param client command line client
     */
    public HelpCommand(CommandLineClient client) {
        // Uses the constructor without a transfer, so fileTransfer stays null and the local-path
        // helpers must not be called from this class.
        super(HELP_OPTION.getName(), DESCRIPTION);
        Assert.notNull(client);
        this.client = client;
    }

    protected Option[] getOptions() {
        return new Option[]{HELP_OPTION, COMMAND_OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        String value = cl.getOptionValue(COMMAND_OPTION);
        // A name the client does not resolve falls through to the full listing, as does a call
        // with no argument at all.
        Command command = value != null ? client.getCommand(value) : null;
        if (command != null) {
            System.out.println(command.getDescription());
        } else {
            System.out.println(getUsage());
        }
    }

    private String getUsage() {
        StringBuffer buf = new StringBuffer();
        // The TreeSet orders commands by primary name; two commands with the same name compare
        // equal, so only the first one added is kept.
        Set commands = new TreeSet(new CommandNameComparator());
        commands.addAll(Arrays.asList(client.getCommands()));

        // The column width is the longest "name/alias" label plus one, so every description is
        // preceded by at least one space. If "disconnect/close" (16 characters) is the longest
        // label, the width is 17 and "cd" is followed by 15 spaces.
        int greatCommandLength = getGreatCommandNameLength(commands) + 1;
        char[] indent = new char[greatCommandLength];
        Arrays.fill(indent, ' ');

        for (Iterator it = commands.iterator(); it.hasNext();) {
            Command command = (Command) it.next();
            String commandName = getCommandName(command);
            // The indent slice is the width minus the label length, which lines all descriptions
            // up; each row ends with "\r\n".
            buf.append(commandName).append(indent, 0, greatCommandLength - commandName.length()).append(
                    command.getDescription()).append("\r\n");
        }
        return buf.toString();
    }

    private int getGreatCommandNameLength(Collection commands) {
        int result = 0;
        for (Iterator it = commands.iterator(); it.hasNext();) {
            String commandName = getCommandName((Command) it.next()).intern();
            if (result < commandName.length()) {
                result = commandName.length();
            }
        }
        return result;
    }

    /**
     * Commands with an alias are labelled name/alias, e.g. "del/rm"; others are labelled by name
     * alone.
     */
    private String getCommandName(Command command) {
        return (command.getAlias() != null) ? command.getName() + NAME_ALIAS_SEPARATOR + command.getAlias() :
                command.getName();
    }

    /**
     * Sorts on the primary name only; the alias plays no part in ordering.
     */
    private class CommandNameComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compare((Command) o1, (Command) o2);
        }

        public int compare(Command c1, Command c2) {
            return c1.getName().compareTo(c2.getName());
        }

    }

}
