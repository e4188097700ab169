/*
 * Renames a file or directory on the local side, resolving both names against the transfer
 * session's local directory rather than the process working directory. process reads the two
 * parsed option values and hands them to File.renameTo.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.CommandLineException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.PositionedParameterOption;

import java.io.File;

public class LrenameCommand extends AbstractCommand {

    private static final Option FROM_OPTION = new PairOption("lrename", "from", true, 0);
    private static final Option TO_OPTION = new PositionedParameterOption("to", 2);

    private static final String DESCRIPTION = "Renames local file/directory.";

    public LrenameCommand(FileTransfer fileTransfer) {
        super(FROM_OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { FROM_OPTION, TO_OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        File currentDir = fileTransfer.getLocalDir();
        // Both names are joined to the same local directory, so renaming "a.txt" to "b.txt" stays
        // inside that directory.
        File from = new File(currentDir, cl.getOptionValue(FROM_OPTION));
        File to = new File(currentDir, cl.getOptionValue(TO_OPTION));

        // File.renameTo reports failure by returning false rather than by throwing, so that result
        // becomes a CommandLineException carrying the names as typed.
        if (!from.renameTo(to)) {
            throw new CommandLineException("Unable to rename local file " + cl.getOptionValue(FROM_OPTION) + " to " + cl.getOptionValue(TO_OPTION));
        }
    }
}
