/*
 * Renames a file or directory on the remote server by passing the two parsed names, old then new,
 * to the session's renameFile. Unlike the local rename command, it neither resolves paths nor
 * checks a return value, and leaves failure reporting to renameFile.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.PositionedParameterOption;

public class RenameCommand extends AbstractCommand {

    private static final Option FROM_OPTION = new PairOption("rename", "from", true, 0);
    private static final Option TO_OPTION = new PositionedParameterOption("to", 2);

    private static final String DESCRIPTION = "Renames remote file/directory.";

    public RenameCommand(FileTransfer fileTransfer) {
        super(FROM_OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { FROM_OPTION, TO_OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        String from = cl.getOptionValue(FROM_OPTION);
        String to = cl.getOptionValue(TO_OPTION);

        fileTransfer.renameFile(from, to);
    }
}
