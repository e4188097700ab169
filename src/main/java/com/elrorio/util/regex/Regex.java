package com.elrorio.util.regex;

/**
 * The Regex interface should be implemented to support given Regexp syntax.
 */
public interface Regex {

    /**
     * May return null, as PositiveRegex does.
     */
    String pattern();

    /**
     * True when the data matches the pattern.
     */
    boolean matches(String data);
}
