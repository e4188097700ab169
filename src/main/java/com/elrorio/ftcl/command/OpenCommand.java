/*
 * Connects the transfer session to a remote server: the host is always set, the port only when a
 * second word is given, and connect is called last so that it sees both settings.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftcl.CommandLineException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.PositionedParameterOption;

public class OpenCommand extends AbstractCommand {

    private static final Option HOST_OPTION = new PairOption("open", "host", true, 0);
    private static final Option PORT_OPTION = new PositionedParameterOption("port", false, 2);

    private static final String DESCRIPTION = "Connect to remote FTP server.";

    public OpenCommand(FileTransfer fileTransfer) {
        super(HOST_OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[] { HOST_OPTION, PORT_OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        String host = cl.getOptionValue(HOST_OPTION);
        fileTransfer.setHostname(host);

        // Without a port, setPort is skipped and this command leaves the session's port untouched.
        String port = cl.getOptionValue(PORT_OPTION);
        if (port != null) {
            // Integer.parseInt rejects non-numeric text such as "21a" with NumberFormatException,
            // which is rethrown as a CommandLineException; connect is then not reached, although
            // the hostname has already been set.
            try {
                fileTransfer.setPort(Integer.parseInt(port));
            } catch (NumberFormatException e) {
                throw new CommandLineException("Invalid port parameter.");
            }
        }

        fileTransfer.connect();
    }
}
