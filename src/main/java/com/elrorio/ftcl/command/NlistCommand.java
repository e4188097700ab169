/*
 * Prints a name-only remote listing, one entry per line, by walking the Enumeration returned from
 * getNameListing. Unlike the ls command, the optional directory is passed through even when it is
 * absent, so a null directory reaches getNameListing.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PositionedParameterOption;
import com.elrorio.util.cli.SingleOption;

import java.util.Enumeration;

public class NlistCommand extends AbstractCommand {

    private static final Option NLIST_OPTION = new SingleOption("nlist", true, 0);
    private static final Option DIR_OPTION = new PositionedParameterOption("remote-directory", false, 1);

    private static final String DESCRIPTION = "Gets directory listing using NLST command.";

    public NlistCommand(FileTransfer fileTransfer) {
        super(NLIST_OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { NLIST_OPTION, DIR_OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        String remoteDir = cl.getOptionValue(DIR_OPTION);
        Enumeration listing = fileTransfer.getNameListing(remoteDir);

        // Each element is turned into text with toString and printed on its own line until the
        // enumeration is exhausted; an empty listing prints nothing.
        while (listing.hasMoreElements()) {
            printLine(listing.nextElement().toString());
        }
    }
}
