/*
 * Base for interactive command lines: commands register under name and alias in one map, and
 * execute splits a line on spaces, looks up the first word and runs that command with the whole
 * word array, name included. The help command is registered in the constructor, so every instance
 * starts with it.
 */
package com.elrorio.ftcl;

import com.elrorio.ftcl.command.HelpCommand;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class AbstractCommandLine implements CommandLineClient {

    private Map commands = new HashMap();
    private Command helpCommand = new HelpCommand(this);

    protected AbstractCommandLine() {
        addCommand(helpCommand);
    }

    /**
     * A later command whose name or alias matches an existing key silently replaces that mapping.
     */
    public void addCommand(Command command) {
        commands.put(command.getName(), command);
        if (command.getAlias() != null) commands.put(command.getAlias(), command);
    }

    public Command getCommand(String name) {
        return (Command) commands.get(name);
    }

    /**
     * A command registered with an alias appears twice in the returned array, once for each key.
     */
    public Command[] getCommands() {
        final Collection values = commands.values();
        return (Command[]) values.toArray(new Command[values.size()]);
    }

    public void execute(String commandLine) {
        final StringTokenizer st = new StringTokenizer(commandLine, " ");
        final int count = st.countTokens();
        final String[] arguments = new String[count];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = st.nextToken();
        }
        // A blank or all-space line yields zero tokens and is ignored; for "get a.txt" the command
        // found under "get" receives ["get", "a.txt"].
        if (arguments.length != 0) {
            String commandName = arguments[0];
            Command command = getCommand(commandName);
            if (command != null)
                command.execute(arguments);
            else
                System.out.println("Invalid command. Type " + helpCommand.getName() + " for help");
        }

    }
}
