/*
 * Sets the transfer's remote working directory to the single required argument, passed through
 * unchanged; any failure from the transfer is printed by execute.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

/**
 * Changes remote directory command.
 */
public class CdCommand extends AbstractCommand {

    private static final Option OPTION = new PairOption("cd", "remote-directory", true, Integer.MAX_VALUE);

    private static final String DESCRIPTION = "Changes remote directory.";

    public CdCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[]{OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        String remoteDir = cl.getOptionValue(OPTION);
        // The path is not checked locally; how a relative or absolute name is interpreted is left
        // to setDir.
        fileTransfer.setDir(remoteDir);
    }

}
