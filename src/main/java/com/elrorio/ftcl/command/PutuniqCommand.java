/*
 * Uploads a local file so that the server chooses a unique remote name, then prints the local
 * canonical path together with the name that uploadUnique returned.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

import java.io.File;

public class PutuniqCommand extends AbstractCommand {

    private static final Option OPTION = new PairOption("putuniq", "local-file", true, Integer.MAX_VALUE);
    private static final String DESCRIPTION = "Uploads file using STOU command in order to upload a unique file name.";

    public PutuniqCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        File localFile = getLocalFile(cl.getOptionValue(OPTION));
        String uniqueFilename = fileTransfer.uploadUnique(localFile);
        // The message's {0} and {1} placeholders are filled from the two trailing arguments, local
        // path first and remote name second.
        printLine("Uploaded file {0} to {1}", localFile.getCanonicalPath(), uniqueFilename);
    }
}
