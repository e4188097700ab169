package com.elrorio.util.cli;

/**
 * Command line option. It's used to set and check only option(s). It doesn't have parameter
 * names(s) and it doesn't use parameter(s).
 *
 */
public class SingleOption extends AbstractOption {

    /**
     * Creates option instance for option "name".
     *
     * @param name an option name.
     * @param required <code>true</code> if option must be set in command line.
     * @param position position in command line.
     */
    public SingleOption(final String name, final boolean required, final int position) {
        // The parsed value is the option name itself, so CommandLine.isSet only reports whether it
        // was present.
        super(name, required, position);
    }
}
