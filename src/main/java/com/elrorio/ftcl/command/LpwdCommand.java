/*
 * Prints the transfer's current local working directory as a canonical path.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.SingleOption;

/**
 * {@link com.elrorio.filetransfer.FileTransfer} local directory print command.
 */
public class LpwdCommand extends AbstractCommand {

    private static final Option OPTION = new SingleOption("lpwd", true, Integer.MAX_VALUE);

    private static final String DESCRIPTION = "Prints current local working directory.";

    /**
     * Creates command instance with specified file transfer
     *
     * @param fileTransfer file transfer
     */
    public LpwdCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[]{OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        // getCanonicalPath resolves "." and ".." segments and may resolve symbolic links. It can
        // throw IOException, which execute prints with an "Error: " prefix.
        printLine(fileTransfer.getLocalDir().getCanonicalPath());
    }

}
