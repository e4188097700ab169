/*
 * Removes a remote directory together with its contents; the command can be called as deldir or
 * rmdir.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PositionedParameterOption;

/**
 * Deletes remote directory recursively.
 */
public class DeldirCommand extends AbstractCommand {

    /**
     * Element 0 is the command name and element 1 the alias, so help lists this command as
     * "deldir/rmdir".
     */
    private static final MutuallyExclusiveOption DEL_OPTION =
            new MutuallyExclusiveOption(new String[]{"deldir", "rmdir"}, true, 0);

    private static final Option DIR_OPTION = new PositionedParameterOption("remote-directory", 1);

    private static final String DESCRIPTION = "Deletes remote directory recursively.";

    public DeldirCommand(FileTransfer fileTransfer) {
        super(DEL_OPTION.getNames()[0], DESCRIPTION, fileTransfer);
    }

    public String getAlias() {
        return DEL_OPTION.getNames()[1];
    }

    protected Option[] getOptions() {
        return new Option[]{DEL_OPTION, DIR_OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        String remoteDir = cl.getOptionValue(DIR_OPTION);
        // The true argument asks deleteDir for recursive removal, matching this command's
        // description, so a non-empty directory goes with everything under it.
        fileTransfer.deleteDir(remoteDir, true);
    }

}
