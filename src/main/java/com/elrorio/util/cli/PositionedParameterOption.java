package com.elrorio.util.cli;

/**
 * Command line option that is located at specified position in command line.
 *
 */
public class PositionedParameterOption extends AbstractOption {
    /**
     * Creates but not initializes obligatory positional parameter.
     *
     * @param name an option name.
     * @param position position of the parameter.
     */
    public PositionedParameterOption(final String name, final int position) {
        this(name, true, position);
    }

    /**
     * Creates positional parameter.
     *
     * @param name an option name.
     * @param required <code>true</code> if option must be set in command line.
     * @param position position of the parameter.
     */
    public PositionedParameterOption(final String name, final boolean required, final int position) {
        super(name, required, position);
    }

    protected boolean found(final String option) {
        // Any unclaimed argument at this position matches whatever its text, and the argument
        // itself becomes the value.
        return true;
    }

    protected String getOptionString() {
        // A required parameter shows as <name>; an optional one shows bare here, and toString then
        // wraps it as [name].
        return required ? (OPEN_PARAMETER_BRACE + name + CLOSE_PARAMETER_BRACE) : super.getOptionString();
    }
}
