package com.elrorio.util.cli;

/**
 * An option that may be given under any one of several names, e.g. "del" or "rm".
 * The first name is the option's name.
 */
public class MutuallyExclusiveOption extends AbstractOption {
    private String[] names;

    /**
     * Creates option instance for the given names.
     *
     * @param names the names of the option; the first is its name
     * @param required <code>true</code> if option must be set in command line.
     * @param position position in command line.
     */
    public MutuallyExclusiveOption(final String[] names, final boolean required, final int position) {
        super(names[0], required, position);

        this.names = names;
    }

    /**
     * Gets the names of this option.
     * @return the names of this option
     */
    public String[] getNames() {
        return names;
    }

    protected boolean found(final String option) {
        for (int i = 0; i < names.length; ++i) {
            if (names[i].equals(option)) {
                return true;
            }
        }
        return false;
    }

    protected String getOptionString() {
        // For example, "del|rm".
        final StringBuffer buf = new StringBuffer(names[0]);
        for (int i = 1; i < names.length; ++i) {
            buf.append('|').append(names[i]);
        }
        return buf.toString();
    }
}
