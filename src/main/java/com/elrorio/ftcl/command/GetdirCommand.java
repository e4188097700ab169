/*
 * Downloads a remote directory recursively through the transfer, taking the directory name as its
 * only argument.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

public class GetdirCommand extends AbstractCommand {

    private static final Option OPTION = new PairOption("getdir", "remote-dir", true, Integer.MAX_VALUE);

    private static final String DESCRIPTION = "Downloads remote directory recursively.";

    public GetdirCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[]{OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        String remoteDir = cl.getOptionValue(OPTION);
        // The name goes unchanged to downloadDir; unlike get, this command attaches no listener of
        // its own.
        fileTransfer.downloadDir(remoteDir);
    }

}
