/*
 * Ends the program: the session is disconnected and the JVM then exits with status 0. The command
 * answers to a primary name and an alias drawn from one option.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;

public class QuitCommand extends AbstractCommand {

    private static final MutuallyExclusiveOption OPTION = new MutuallyExclusiveOption(new String[] { "quit", "bye"}, true, Integer.MAX_VALUE);
    private static final String DESCRIPTION = "Disconnects from FTP server and exits program.";

    public QuitCommand(FileTransfer fileTransfer) {
        super(OPTION.getNames()[0], DESCRIPTION, fileTransfer);
    }

    public String getAlias() {
        return OPTION.getNames()[1];
    }

    protected Option[] getOptions() {
        return new Option[] { OPTION };
    }

    protected void process(CommandLine cl) throws Exception {
        fileTransfer.disconnect();

        // System.exit does not return, so nothing after it runs; if disconnect throws, exit is
        // never reached.
        System.exit(0);
    }
}
