/*
 * Prints the size of one remote file as returned by getFilesize, converted to text with
 * String.valueOf.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

public class SizeCommand extends AbstractCommand {

    private static final Option OPTION = new PairOption("size", "remote-file", true, Integer.MAX_VALUE);
    private static final String DESCRIPTION = "Gets size of remote filename.";

    public SizeCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        String remoteFile = cl.getOptionValue(OPTION);
        // String.valueOf renders the number as plain decimal digits, such as 2048, with no unit or
        // grouping.
        printLine(String.valueOf(fileTransfer.getFilesize(remoteFile)));
    }
}
