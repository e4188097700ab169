package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

/**
 * An option that holds both an option name and associated parameter value.
 *
 */
public class PairOption extends AbstractOption {
    private String parameter;
    /**
     * Creates pair option instance for option "name".
     * Option have empty parameter name.
     *
     * @param name an option name.
     * @param required <code>true</code> if option must be set in command line.
     * @param position position in command line
     */
    public PairOption(final String name, final boolean required, final int position) {
        // An empty parameter name shows in usage as "name <>".
        this(name, "", required, position);
    }
    /**
     * Creates pair option instance with given parameter name.
     *
     * @param name an option name.
     * @param parameter parameter name.
     * @param required <code>true</code> if option must be set in command line.
     * @param position position of the parameter.
     */
    public PairOption(final String name, final String parameter, final boolean required, final int position) {
        super(name, required, position);

        Assert.notNull(parameter);

        this.parameter = parameter;
    }

    /**
     * Gets parameter name
     * @return parameter name
     */
    public String getParameter() {
        return parameter;
    }

    protected String getOptionString() {
        // For example, "-p <port>".
        return name + " " + OPEN_PARAMETER_BRACE + parameter + CLOSE_PARAMETER_BRACE;
    }

    protected String optionFound(final Argument option, final ListIterator i) {
        super.optionFound(option, i);

        // The value is the argument that next() returns right after the matched name, which has
        // already been marked parsed. A value already claimed by another option is checked with
        // Assert.isFalse.
        final Argument value = (Argument) i.next();
        Assert.isFalse(value.isParsed(), "missing option value");

        value.setParsed(true);

        return value.getValue();
    }
}
