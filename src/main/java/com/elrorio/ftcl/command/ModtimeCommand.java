/*
 * Shows the last modification time of one remote file by asking the transfer session for its
 * timestamp and printing that value's toString form.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

public class ModtimeCommand extends AbstractCommand {

    private static final Option OPTION = new PairOption("modtime", "remote-file", true, Integer.MAX_VALUE);
    private static final String DESCRIPTION = "Shows last modification time for a remote file.";

    public ModtimeCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        String remoteFile = cl.getOptionValue(OPTION);
        // The timestamp's toString is printed as is, so the output format is whatever that
        // object's type produces; a null timestamp would throw here.
        printLine(fileTransfer.getFileTimestamp(remoteFile).toString());
    }
}
