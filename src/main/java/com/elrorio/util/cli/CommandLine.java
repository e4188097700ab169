package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Use to parse passing arguments.
 *
 */
public class CommandLine {
	private String[] arguments;
	/**
	 * This maps each option to its parsed value, with null meaning not set. Keys rely on equals
	 * and hashCode, so equal options share a single entry.
	 */
	private final Map options = new HashMap ();

	/**
	 * Creates instance of class and initializes it with
	 * list with options
	 * @param options list of options to parse
	 */
	public CommandLine(final List options) {
		int size = options.size();
		for (int i = 0; i < size; ++i) {
			final Object option = options.get(i);
			this.options.put(option, null);
		}
	}
	/**
	 * Creates instance of class and initializes it with
	 * list with options
	 * @param options list of options to parse
	 */
	public CommandLine(final Option[] options) {
		for (int i = 0; i < options.length; ++i) {
			this.options.put(options[i], null);
		}
	}
	/**
	 * Gets list of arguments for command line
	 * @return list of arguments for command line
	 */
	public String[] getArguments() {
		return arguments;
	}
	/**
	 * Sets arguments for command line. Parses arguments
	 * according to specified options.
	 * @param arguments list of arguments
	 */
	public void setArguments(final String[] arguments) {
		Assert.notNull(arguments);

		// Parsing comes before the assignment, so a missing required option leaves the old
		// arguments in place. Values of options parsed before the failure are already replaced,
		// though.
		parseArguments(arguments);

		this.arguments = arguments;
	}
	/**
	 * Gets options for command line
	 * @return options array
	 */
	public Option[] getOptions() {
		Collection keys = options.keySet();
		return (Option[]) keys.toArray(new Option[keys.size()]);
	}
	/**
	 * Gets option value
	 * @param option an option to get value
	 * @return option value
	 */
	public String getOptionValue(final Option option) {
		return (String) options.get(option);
	}
	/**
	 * Checks if an option is set
	 * @param option an option to check.
	 * @return <code>true</code> if option is set.
	 */
	public boolean isSet(Option option) {
		return getOptionValue(option) != null;
	}
	/**
	 * Gets string representation of the command line object
	 * @return string representation of the command line object
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		final Option[] options = getOptions();
		// Sorting by position lists positional options first and free ones last.
		Arrays.sort(options);

		for (int i = 0; i < options.length; ++i) {
			if (i > 0) {
				buf.append(" ");
			}
			buf.append(options[i]);
		}

		return buf.toString();
	}
	private void parseArguments(final String[] arguments) {
		final ListIterator argumentsIterator = getArgumentsIterator(arguments);

		final Set options = this.options.keySet();
		// HashMap order is unspecified, and each option claims the arguments it takes, so
		// overlapping options may resolve differently between runs. Replacing values of existing
		// keys is not a structural change, so iterating the key set stays valid.
		for (final Iterator i = options.iterator(); i.hasNext();) {
			final Option option = (Option) i.next();
			this.options.put(option, option.parse(argumentsIterator));
		}
	}
	private ListIterator getArgumentsIterator(final String[] arguments) {
		final List data = new LinkedList();
		for (int i = 0; i < arguments.length; ++i) {
			// Fresh Argument wrappers are made on every parse, so parsed flags never carry over
			// between calls.
			data.add(new Argument(arguments[i]));
		}

		return new ListIterator(data);
	}
}
