/*
 * Uploads a local directory and its contents by resolving the given name through the inherited
 * getLocalDir and passing the resulting File to uploadDir.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

import java.io.File;

public class PutdirCommand extends AbstractCommand {

    private static final Option OPTION = new PairOption("putdir", "local-dir", true, Integer.MAX_VALUE);
    private static final String DESCRIPTION = "Uploads a local directory recursively.";

    public PutdirCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        // Resolution happens in the base class; this command adds no checks of its own before the
        // upload.
        File localDir = getLocalDir(cl.getOptionValue(OPTION));
        fileTransfer.uploadDir(localDir);
    }
}
