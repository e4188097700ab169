/*
 * Sends a SITE command to the server. The option value is prefixed with "SITE " and handed to
 * issueCommand on the concrete implementation behind the session, which is supported only for Ftp
 * and Ftps; any other implementation type raises a CommandLineException.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.CommandLineException;
import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;

public class SiteCommand extends AbstractCommand {

    private static final Option OPTION = new PairOption("site", "command", true, Integer.MAX_VALUE);
    private static final String DESCRIPTION = "Sends SITE command.";

    public SiteCommand(FileTransfer fileTransfer) {
        super(OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        // The argument goes to issueCommand as a SITE command.
        String command = "SITE " + cl.getOptionValue(OPTION);
        // For example, "chmod 644 a.txt" becomes "SITE chmod 644 a.txt"; whatever issueCommand
        // returns is not printed.
        Object impl = fileTransfer.getImplementation();
        if (impl instanceof Ftp) {
            ((Ftp) impl).issueCommand(command);
        } else if (impl instanceof Ftps) {
            ((Ftps) impl).issueCommand(command);
        } else {
            // A null implementation also lands here and is printed as "null" in the message.
            throw new CommandLineException("Unsupported command for " + impl);
        }
    }
}
