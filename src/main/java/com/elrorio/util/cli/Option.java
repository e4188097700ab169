package com.elrorio.util.cli;

import com.elrorio.util.ListIterator;

/**
 * Command line argument option
 * @see com.elrorio.util.cli.AbstractOption
 *
 */
public interface Option extends Comparable{
    /**
     * Free position.
     */
    public static final int ANY_POSITION = Integer.MAX_VALUE;
    /**
     * Gets the name of option
     * @return the name of option
     */
	public String getName();
    /**
     * Checks if option is required
     * @return <code>true</code> if option is required
     */
	public boolean isRequired();
    /**
     * Gets a position of the option
     *
     * @return a position of the option
     */
	public int getPosition();
    /**
     * Parses command line option using given arguments iterator instance
     * @param i input iterator supporting a cyclic calls of the next() method.
     *
     * @return parsed value
     */
	public String parse (final ListIterator i);
}
