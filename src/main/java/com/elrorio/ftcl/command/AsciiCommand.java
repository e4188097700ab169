package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.SingleOption;

/**
 * The {@link com.elrorio.ftcl.Command} class, that changes transfer mode to ASCII.
 */
public class AsciiCommand extends AbstractCommand {

    /**
     * Takes no value of its own.
     */
    private static final Option OPTION = new SingleOption("ascii", true, Integer.MAX_VALUE);

    private static final String DESCRIPTION = "Changes mode to ASCII.";

    /**
     * Creates command instance with specified file transfer.
     *
     * @param fileTransfer file transfer
     */
    public AsciiCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[]{OPTION};
    }

    /**
     * The parsed line is ignored; the only effect is setAscii on the transfer.
     */
    protected void process(CommandLine cl) throws Exception {
        fileTransfer.setAscii();
    }

}
