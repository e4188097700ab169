package com.elrorio.ftcl;

/**
 * Contract for a prompting command line that finds commands and runs raw input lines.
 */
public interface CommandLineClient {

    public String getPrompt();

    public Command getCommand(String name);

    public Command[] getCommands();

    public void execute(String commandLine);

}
