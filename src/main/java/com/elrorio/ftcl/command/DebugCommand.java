/*
 * Switches the transfer's debug mode, either to an explicit value given as an optional argument
 * or, when none is given, to the opposite of its current state.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PositionedParameterOption;
import com.elrorio.util.cli.SingleOption;

/**
 * File transfer debug mode control.
 */
public class DebugCommand extends AbstractCommand {

    private static final Option DEBUG_OPTION = new SingleOption("debug", true, 0);

    private static final Option VALUE_OPTION = new PositionedParameterOption("debug-value", false, 1);

    private static final String DESCRIPTION = "Enables/disables debug mode.";

    public DebugCommand(FileTransfer fileTransfer) {
        super(DEBUG_OPTION.getName(), DESCRIPTION, fileTransfer);
    }

    protected Option[] getOptions() {
        return new Option[]{DEBUG_OPTION, VALUE_OPTION};
    }

    protected void process(CommandLine cl) throws Exception {
        String value = cl.getOptionValue(VALUE_OPTION);
        if (value != null) {
            // Boolean.valueOf gives true only for "true" in any letter case; "on", "1" or "yes"
            // all turn debug off.
            fileTransfer.setDebug(Boolean.valueOf(value));
        } else {
            // A bare "debug" reads the current flag and flips it, so repeated calls alternate.
            fileTransfer.setDebug(!fileTransfer.getDebug());
        }
    }

}
