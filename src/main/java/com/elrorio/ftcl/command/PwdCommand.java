/*
 * Prints the current remote working directory, as returned by the transfer session's getDir, on
 * one line; the command takes no parameters beyond its own name.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.SingleOption;

public class PwdCommand extends AbstractCommand {

    private static final Option OPTION = new SingleOption("pwd", true, Integer.MAX_VALUE);
    private static final String DESCRIPTION = "Prints current remote working directory.";

    public PwdCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        printLine(fileTransfer.getDir());
    }
}
