/*
 * Prints a remote directory listing for the directory given as an optional second word, or for the
 * current remote directory when it is absent. The command answers to two names taken from one
 * option: the first is its name, the second its alias.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PositionedParameterOption;

public class LsCommand extends AbstractCommand {

    private static final MutuallyExclusiveOption LS_OPTION = new MutuallyExclusiveOption(new String[] { "ls", "dir" }, true, 0);
    private static final Option DIR_OPTION = new PositionedParameterOption("remote-directory", false, 1);

    private static final String DESCRIPTION = "Gets directory listing using LIST command.";

    public LsCommand(FileTransfer fileTransfer) {
        super(LS_OPTION.getNames()[0], DESCRIPTION, fileTransfer);
    }

    public String getAlias() {
        return LS_OPTION.getNames()[1];
    }

    protected Option[] getOptions() {
        return new Option[] { LS_OPTION, DIR_OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        // A null value means the optional parameter was not given, and the no-argument listing
        // call is used instead of passing null on.
        String remoteDir = cl.getOptionValue(DIR_OPTION);
        if (remoteDir != null) {
            printLine(fileTransfer.getDirListingAsString(remoteDir));
        } else {
            printLine(fileTransfer.getDirListingAsString());
        }
    }
}
