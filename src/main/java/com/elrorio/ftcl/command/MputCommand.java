/*
 * Uploads the local files matched by a filter by passing the single parsed option value straight
 * to the transfer session's mupload; the command adds no logic of its own.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

public class MputCommand extends AbstractCommand {

    private static final Option OPTION = new PairOption("mput", "filter", true, Integer.MAX_VALUE);
    private static final String DESCRIPTION = "Uploads local files matching filter.";

    public MputCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        // The filter string is passed on unchanged, and matching is left to mupload.
        String filter = cl.getOptionValue(OPTION);
        fileTransfer.mupload(filter);
    }
}
