/*
 * Deletes one remote file named by the argument after the command name; the command answers to
 * either of two names.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PositionedParameterOption;

/**
 * Deletes remote file.
 */
public class DelCommand extends AbstractCommand {

    /**
     * The array order matters: element 0 becomes the command name and element 1 the alias returned
     * by getAlias, so "del" and "rm" run the same command.
     */
    private static final MutuallyExclusiveOption DEL_OPTION =
            new MutuallyExclusiveOption(new String[]{"del", "rm"}, true, 0);

    private static final Option FILE_OPTION = new PositionedParameterOption("remote-file", 1);

    private static final String DESCRIPTION = "Deletes remote file.";

    public DelCommand(FileTransfer fileTransfer) {
        super(DEL_OPTION.getNames()[0], DESCRIPTION, fileTransfer);
    }

    public String getAlias() {
        return DEL_OPTION.getNames()[1];
    }

    protected Option[] getOptions() {
        return new Option[]{DEL_OPTION, FILE_OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        String remoteFile = cl.getOptionValue(FILE_OPTION);
        // The name is passed straight to deleteFile, and a failure there is reported through
        // execute.
        fileTransfer.deleteFile(remoteFile);
    }

}
