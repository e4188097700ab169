/*
 * Prints the entries of the transfer's local directory, one name per line, in the order the
 * enumeration yields them.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.SingleOption;

import java.io.File;
import java.util.Enumeration;

/**
 * {@link com.elrorio.filetransfer.FileTransfer} local directory listing command.
 */
public class LdirCommand extends AbstractCommand {

    private static final Option OPTION = new SingleOption("ldir", true, Integer.MAX_VALUE);

    private static final String DESCRIPTION = "Gets local directory listing.";

    /**
     * Creates command instance with specified file transfer
     *
     * @param fileTransfer file transfer
     */
    public LdirCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[]{OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        Enumeration files = fileTransfer.getLocalDirListing();
        while (files.hasMoreElements()) {
            // Each element is cast to File; an element of another type raises ClassCastException,
            // which execute catches as a RuntimeException and answers with the usage line.
            File file = (File) files.nextElement();
            // Only the last name component is printed, with no path or file type.
            printLine(file.getName());
        }
    }

}
