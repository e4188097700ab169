package com.elrorio.ftcl;

/**
 * Contract for a named, optionally aliased command that runs on the split words of an input line.
 */
public interface Command {

    public String getName();

    public String getAlias();

    public String getDescription();

    public void execute(String[] arguments);

}
