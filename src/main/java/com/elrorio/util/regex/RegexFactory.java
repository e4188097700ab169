package com.elrorio.util.regex;

/**
 * The RegexFactory interface should be implemented to support given Regexp
 * syntax.
 */
public interface RegexFactory {

    /**
     * Failures to build a Regex are reported through the checked CreationException.
     */
    Regex create(String pattern) throws CreationException;

}
