/*
 * Closes the transfer's server connection; it is invoked as disconnect or by its alias close and
 * takes no arguments.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;

/**
 * Disconnects from the server command.
 */
public class DisconnectCommand extends AbstractCommand {

    /**
     * Index 0 supplies the name passed to the superclass and index 1 the alias; reordering swaps
     * which one help shows first and sorts by.
     */
    private static final MutuallyExclusiveOption OPTION =
            new MutuallyExclusiveOption(new String[]{"disconnect", "close"}, true, Integer.MAX_VALUE);

    private static final String DESCRIPTION = "Disconnects from FTP server.";

    public DisconnectCommand(FileTransfer fileTransfer) {
        super(OPTION.getNames()[0], DESCRIPTION, fileTransfer);
    }

    public String getAlias() {
        return OPTION.getNames()[1];
    }

    protected Option[] getOptions() {
        return new Option[]{OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        // Errors from disconnect are printed by execute, as usage or with an "Error: " prefix
        // depending on their type.
        fileTransfer.disconnect();
    }

}
