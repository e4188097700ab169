/*
 * Provides the shared base for shell commands: a subclass supplies its option set through
 * getOptions and its work through process. The final execute method binds the raw arguments to a
 * CommandLine built from those options, runs process, and turns every failure into a printed line
 * instead of propagating it. The class also holds the name, description and optional FileTransfer
 * that subclasses act on. Helpers cover printing, reading required positional arguments and
 * resolving local paths against the transfer's local directory.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.Command;
import com.elrorio.ftcl.CommandLineException;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;

import java.io.File;
import java.text.MessageFormat;

/**
 * {@link com.elrorio.ftcl.Command} abstract implementation
 */
public abstract class AbstractCommand implements Command {

    /**
     * Shared with subclasses; it stays null when the two-argument constructor is used, so the
     * local-path helpers, which dereference it, need a command built with a transfer.
     */
    protected FileTransfer fileTransfer;
    private String name;
    private String description;

    /**
     * Creates abstract command instance.
     *
     * @param name        command name
     * @param description command description
     */
    protected AbstractCommand(String name, String description) {
        Assert.isValidString(name);
        this.name = name;
        Assert.isValidString(description);
        this.description = description;
    }

    /**
     * Creates abstract command instance.
     *
     * @param name         command name
     * @param description  command description
     * @param fileTransfer file transfer
     */
    protected AbstractCommand(String name, String description, FileTransfer fileTransfer) {
        this(name, description);
        Assert.notNull(fileTransfer);
        this.fileTransfer = fileTransfer;
    }

    /**
     * Returns command name.
     *
     * @return command name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns command alias. If no alias is set, <code>null</code> is returned.
     *
     * @return command alias
     */
    public String getAlias() {
        // Default for commands without a second name; subclasses that declare one override this,
        // and the help listing shows the name alone while this is null.
        return null;
    }

    /**
     * Returns command description.
     *
     * @return command description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Executes command.<p> Command is build around passed arguments. Errors are printed to the output.
     *
     * @param args command arguments
     */
    public final void execute(String args[]) {
        // The parser is built from the subclass's options on every call, so each execution starts
        // with no values left from a previous one.
        CommandLine cl = new CommandLine(getOptions());
        // CommandLineException is caught first so its own message is shown. Any other unchecked
        // exception from parsing or processing prints "Usage: " plus the parser's string form.
        // Anything else, such as a checked I/O failure from process, prints its message after
        // "Error: ".
        try {
            cl.setArguments(args);
            process(cl);
        } catch (CommandLineException e) {
            printLine(e.getMessage());
        } catch (RuntimeException e) {
            printLine("Usage: " + cl);
        } catch (Throwable e) {
            printLine("Error: " + e.getMessage());
        }
    }

    protected abstract Option[] getOptions();

    protected abstract void process(CommandLine cl) throws Exception;

    protected void printLine(String data) {
        System.out.println(data);
    }

    protected void printLine(String pattern, Object[] aruments) {
        printLine(MessageFormat.format(pattern, aruments));
    }

    protected void printLine(String pattern, Object arg1, Object arg2) {
        printLine(pattern, new Object[]{arg1, arg2});
    }

    /**
     * Always reads position 0 and parses it as an int, widening it to long. A missing value or one
     * that does not parse, e.g. "12x" or "3000000000" (beyond int range), becomes a
     * CommandLineException carrying the caller's message.
     */
    protected long getRequiredIntParameter(String[] args, String message) throws CommandLineException {
        try {
            return Integer.parseInt(getRequiredParameter(args, 0, message));
        } catch (NumberFormatException e) {
            throw new CommandLineException(message);
        }
    }

    /**
     * Same as the int variant but accepts the full long range.
     */
    protected long getRequiredLongParameter(String[] args, String message) throws CommandLineException {
        try {
            return Long.parseLong(getRequiredParameter(args, 0, message));
        } catch (NumberFormatException e) {
            throw new CommandLineException(message);
        }
    }

    protected String getRequiredParameter(String[] args, String message) throws CommandLineException {
         return getRequiredParameter(args, 0, message);
    }


    /**
     * Fails when args is null, has no element at position, or that element is rejected by
     * StringTools.isValidString; e.g. args {"a"} with position 1 fails because length 1 <= 1.
     */
    protected String getRequiredParameter(String[] args, int position, String message) throws CommandLineException {
        if (args == null || args.length <= position || !StringTools.isValidString(args[position]))
            throw new CommandLineException(message);
        return args[position];
    }

    /**
     * Tries the value as given first (absolute, or relative to the process working directory),
     * then relative to the transfer's local directory. Only regular files match, so a directory of
     * that name is rejected.
     */
    protected final File getLocalFile(String value) throws CommandLineException {
        File result = new File(value);
        if (result.isFile()) {
            return result;
        }
        result = new File(fileTransfer.getLocalDir(), value);
        if (result.isFile()) {
            return result;
        }
        throw new CommandLineException("Local file does not exist: " + value);
    }

    /**
     * Mirror of getLocalFile that accepts only existing directories, with the same two-step
     * lookup.
     */
    protected final File getLocalDir(String value) throws CommandLineException {
        File result = new File(value);
        if (result.isDirectory()) {
            return result;
        }
        result = new File(fileTransfer.getLocalDir(), value);
        if (result.isDirectory()) {
            return result;
        }
        throw new CommandLineException("Local directory does not exist: " + value);
    }

}
