/*
 * Reads settings from parsed command line options, prompting on the console when an option is
 * absent and falling back to a default. getStringValue does the lookup; the long and int variants
 * parse its result and return their default on a read or parse failure.
 */
package com.elrorio.ftcl;

import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CinReader;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;

import java.io.IOException;

abstract class AbstractConfiguration {

    private CinReader reader = new CinReader();

    protected AbstractConfiguration() {
    }

    protected String getStringValue(CommandLine commandLine, Option option, String prompt, String defaultValue) throws IOException {
        // A set option wins without prompting; either source's answer is replaced by defaultValue
        // when StringTools.isValidString rejects it.
        String value = commandLine.isSet(option) ? commandLine.getOptionValue(option) : reader.prompt(prompt);
        return StringTools.isValidString(value) ? value : defaultValue;
    }

    protected long getLongValue(CommandLine commandLine, Option option, String prompt, long defaultValue) {
        try {
            // With "" as the fallback, a rejected answer makes parseLong throw
            // NumberFormatException, which routes to defaultValue.
            return Long.parseLong(getStringValue(commandLine, option, prompt, ""));
        } catch (IOException | NumberFormatException e) {
            return defaultValue;
        }
    }

    protected long getIntValue(CommandLine commandLine, Option option, String prompt, int defaultValue) {
        try {
            // The parsed int is widened to the long return type.
            return Integer.parseInt(getStringValue(commandLine, option, prompt, ""));
        } catch (IOException | NumberFormatException e) {
            return defaultValue;
        }
    }

    protected boolean getBooleanValue(CommandLine commandLine, Option option, String prompt, String positiveValue) throws IOException {
        // A set option means true without prompting; otherwise the answer must equal positiveValue
        // ignoring case, so "Y" matches "y".
        return commandLine.isSet(option) || positiveValue.equalsIgnoreCase(reader.prompt(prompt));
    }

}
