/*
 * Deletes one local file, resolved as given or relative to the transfer's local directory.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.CommandLineException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

import java.io.File;

/**
 * {@link com.elrorio.filetransfer.FileTransfer} local file delete command.
 */
public class LdelCommand extends AbstractCommand {

    private static final Option OPTION = new PairOption("ldel", "local-file", true, Integer.MAX_VALUE);

    private static final String DESCRIPTION = "Deletes local file.";

    /**
     * Creates command instance with specified file transfer
     * 
     * @param fileTransfer file transfer
     */
    public LdelCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }
    
    protected Option[] getOptions() {
        return new Option[]{OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        // getLocalFile accepts only regular files, so a directory name is refused here with a
        // "does not exist" message; ldeldir handles directories.
        File localFile = getLocalFile(cl.getOptionValue(OPTION));
        // File.delete reports failure only by returning false, so that result is turned into a
        // CommandLineException, which execute prints.
        if (!localFile.delete()) {
            throw new CommandLineException("Unable to delete local file: " + cl.getOptionValue(OPTION));
        }
    }

}
