/*
 * Changes the transfer's local working directory, which later commands use when they resolve local
 * files.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PositionedParameterOption;
import com.elrorio.util.cli.SingleOption;

import java.io.File;

/**
 * {@link com.elrorio.filetransfer.FileTransfer} local directory command.
 */
public class LcdCommand extends AbstractCommand {

    private static final Option LCD_OPTION = new SingleOption("lcd", true, 0);

    private static final Option DIR_OPTION = new PositionedParameterOption("directory", false, 1);

    private static final String DESCRIPTION = "Changes local directory.";

    /**
     * Creates command instance with specified file transfer
     *
     * @param fileTransfer file transfer
     */
    public LcdCommand(FileTransfer fileTransfer) {
        super(LCD_OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[]{LCD_OPTION, DIR_OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        String dir = cl.getOptionValue(DIR_OPTION);
        // With no argument the directory resets to the user.home system property. Otherwise
        // getLocalDir tries the path as given, then relative to the current local directory, and
        // throws if neither is an existing directory, leaving the old setting in place.
        File localDir = dir != null ? getLocalDir(dir) : new File(System.getProperty("user.home"));
        fileTransfer.setLocalDir(localDir);
    }

}
