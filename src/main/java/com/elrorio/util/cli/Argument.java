package com.elrorio.util.cli;

/**
 * A command line argument and whether an option has already claimed it.
 */
class Argument {
    private String value;
    private boolean parsed;

    /**
     * Creates an unparsed argument.
     *
     * @param value the argument text
     */
    Argument(final String value) {
        this.value = value;
    }

    /**
     * Gets the argument text.
     * @return the argument text
     */
    String getValue() {
        return value;
    }

    /**
     * Checks if an option has claimed this argument.
     * @return <code>true</code> if the argument is parsed
     */
    boolean isParsed() {
        return parsed;
    }

    /**
     * Marks this argument parsed or not.
     * @param parsed <code>true</code> if an option has claimed it
     */
    void setParsed(final boolean parsed) {
        this.parsed = parsed;
    }
}
