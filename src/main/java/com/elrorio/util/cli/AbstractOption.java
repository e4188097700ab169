package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

/**
 * Abstract option class
 *
 */
public abstract class AbstractOption implements Option {
    /**
     * These brackets build usage text: optional options appear as [..] and parameter names as
     * <..>.
     */
    protected static final String OPEN_BRACE = "[";
    protected static final String CLOSE_BRACE = "]";
    protected static final String OPEN_PARAMETER_BRACE = "<";
    protected static final String CLOSE_PARAMETER_BRACE = ">";

    protected String name;
    protected boolean required;
    protected int position;
    /**
     * Creates but not initializes option instance with given parameters.
     *
     * @param name the name of the option
     * @param required is this option necessary
     * @param position position in command line
     */
    protected AbstractOption(final String name, final boolean required, final int position) {
        Assert.isValidString(name);
        // Integer.MAX_VALUE is Option.ANY_POSITION, which means the option is not tied to an
        // index.
        Assert.inRangeInclusive(position, 0L, Integer.MAX_VALUE, "bad position");

        this.name = name;
        this.required = required;
        this.position = position;
    }
    /**
     * Gets the name of this option.
     *
     * @return  option name
     */
    public String getName() {
        return name;
    }

    /**
     * Checks if option is required.
     *
     * @return <code>true</code> if option is required.
     */
    public boolean isRequired() {
        return required;
    }
    /**
     * Gets position of the option.
     * @return position of the option.
     */
    public int getPosition() {
        return position;
    }
    /**
     * Parses options. Receives command line argument as parameter(s) and marks them.
     * @param i  input iterator supporting a cyclic calls of the next() method.
     * @return parsed string.
     */
    public String parse(final ListIterator i) {
        Assert.notNull(i);

        // ANY_POSITION searches all arguments; any other position reads only the argument at that
        // index.
        return position != ANY_POSITION ?  parsePositionedOption(i) : parseFreeOption(i);
    }

    /**
     * Compares this option with another by position
     * @param that another option
     * @return the value <code>0</code> if both options have the same position;
     *         a value less than <code>0</code> if this option's position is less than
     *         that option's; and a value greater than <code>0</code> otherwise.
     */
    public int compareTo(final Option that) {
        // Options sort by position, so free options (ANY_POSITION) come last. Equal positions
        // compare as 0 even when names differ, so this ordering does not match equals.
        return new Integer(getPosition()).compareTo(new Integer(that.getPosition()));
    }
    /**
     * Compares this option with another by position
     * @param o option to compare
     * @return the value <code>0</code> if both options have the same position;
     *         a value less than <code>0</code> if this option's position is less than
     *         that option's; and a value greater than <code>0</code> otherwise.
     */
    public int compareTo(final Object o) {
        // This is the raw Comparable entry point. Passing a non-Option throws ClassCastException.
        return compareTo((Option)o);
    }
    /**
     * Compares the specified object with this option instance. Returns <code>true</code>
     * if and only if the specified object is also option, both options have same name, position and required properties.
     *
     * @param o object to be compared for equality with this option instance.
     *
     * @return <code>true</code> if the specified object is equal to this option instance;
     *         <code>false</code> otherwise.
     *
     */
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AbstractOption that = (AbstractOption) o;

        // Class, position, required flag and name all take part, and hashCode uses the same three
        // fields.
        if (position != that.position) {
            return false;
        }
        if (required != that.required) {
            return false;
        }
        if (!name.equals(that.name)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the hashcode for this option.
     * @return a hash code value for this option.
     */
    public int hashCode() {
        int result;
        result = name.hashCode();
        result = 29 * result + (required ? 1 : 0);
        result = 29 * result + position;
        return result;
    }
    /**
     * Returns a string representation of this option.
     * @return string representation
     */
    public String toString() {
        // A required option prints bare; an optional one is wrapped, as in [-v].
        return required ? getOptionString() : (OPEN_BRACE + getOptionString() + CLOSE_BRACE);
    }
    /**
     * Parses single non-positional command line parameter.
     * @param i input iterator supporting a cyclic calls of the next() method.
     * @return parsed string.
     */
    protected String parseFreeOption(final ListIterator i) {
        // The search restarts from the first argument each time, because earlier options may have
        // moved the iterator. Arguments already claimed by another option are skipped, and the
        // first unclaimed match wins.
        i.reset();

        while (i.hasNext()) {
            final Argument argument = (Argument) i.next();
            if (found(argument.getValue()) && !argument.isParsed()) {
                return optionFound(argument, i);
            }
        }

        return optionMissed();
    }
    /**
     * Parses single positional command line parameter.
     * @param i input iterator supporting a cyclic calls of the next() method.
     * @return parsed string.
     */
    protected String parsePositionedOption(final ListIterator i) {
        try {
            // Any exception while positioning or reading counts as absence. A short argument list
            // therefore makes a required positional option fail through optionMissed.
            i.setPosition(position);
            final Argument argument = (Argument) i.value();
            if (found(argument.getValue()) && !argument.isParsed()) {
                return optionFound(argument, i);
            } else {
                return optionMissed();
            }

        } catch (Exception e) {
            return optionMissed();
        }
    }
    /**
     * Is "<code>option</code>" option corresponds to this option.
     * @param option parsed argument.
     * @return <code>true</code> if "<code>option</code>" option corresponds to this option.
     */
    protected boolean found(final String option) {
        // The argument must equal the name exactly, case included.
        return name.equals(option);
    }
    /**
     * Handles option succesfull parsing.
     *
     * @param argument  option argument.
     * @param i input iterator.
     * @return parsed value of the option.
     */
    protected String optionFound(final Argument argument, final ListIterator i) {
        // Marking the argument parsed keeps later options from claiming it.
        argument.setParsed(true);
        return argument.getValue();
    }
    /**
     * Handles situation when option not found.
     * @return <code>null</code> for an optional option.
     * @throws java.lang.IllegalArgumentException if this option is mandatory ("required").
     */
    protected String optionMissed() {
        // The null returned here is stored by CommandLine as "not set".
        if (required) {
            throw new IllegalArgumentException("missing required option");
        } else {
            return null;
        }
    }
    /**
     * Gets string representation of the option.
     * @return string representation of the option.
     */
    protected String getOptionString() {
        return getName();
    }
}
