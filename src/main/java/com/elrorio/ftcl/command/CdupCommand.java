/*
 * Moves the transfer's remote working directory to its parent; the command takes no argument
 * beyond its name and leaves all the work to setDirUp.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.SingleOption;

/**
 * Changes current remote directory to parent.
 */
public class CdupCommand extends AbstractCommand {

    private static final Option OPTION = new SingleOption("cdup", true, Integer.MAX_VALUE);

    private static final String DESCRIPTION = "Changes remote directory to parent directory.";

    public CdupCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[]{OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        // Any exception from the transfer is caught by execute and printed rather than propagated.
        fileTransfer.setDirUp();
    }

}
