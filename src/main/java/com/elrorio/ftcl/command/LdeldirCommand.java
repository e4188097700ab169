/*
 * Deletes a local directory and everything beneath it, resolved as given or relative to the
 * transfer's local directory.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.CommandLineException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

import java.io.File;

/**
 * {@link com.elrorio.filetransfer.FileTransfer} local directory delete command.
 */
public class LdeldirCommand extends AbstractCommand {

    private static final Option OPTION = new PairOption("ldeldir", "local-directory", true, Integer.MAX_VALUE);

    private static final String DESCRIPTION = "Deletes local directory recursively.";

    /**
     * Creates command instance with specified file transfer
     *
     * @param fileTransfer file transfer
     */
    public LdeldirCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[]{OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        File localDir = getLocalDir(cl.getOptionValue(OPTION));
        // The recursive helper ignores every individual delete result, so success is judged once
        // afterwards by whether the directory still exists. When it fails, part of the tree may
        // already be gone.
        delete(localDir);
        if (localDir.exists()) {
            throw new CommandLineException("Unable to delete local directory: " + cl.getOptionValue(OPTION));
        }
    }

    /**
     * Works depth-first. listFiles returns null for a plain file, so a file is deleted directly. A
     * directory's children are removed before the directory itself, because a non-empty directory
     * cannot be deleted.
     */
    private void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                delete(files[i]);
            }
        }
        file.delete();
    }

}
