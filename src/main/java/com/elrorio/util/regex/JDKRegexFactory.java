/*
 * Compiles patterns with java.util.regex and wraps each one in a Regex whose matches requires the
 * whole input to match. Any exception thrown while compiling is rethrown as a CreationException.
 */
package com.elrorio.util.regex;

import java.util.regex.Pattern;

public class JDKRegexFactory implements RegexFactory {

    private int mask;

    public Regex create(String pattern) throws CreationException {
        try {
            return new RegexImpl(Pattern.compile(pattern, mask));
        } catch (Exception e) {
            throw new CreationException(e);
        }
    }

    /**
     * Replaces the flag mask, which starts at zero, and returns this for chaining; only later
     * create calls use it.
     */
    public JDKRegexFactory setCaseInsensetiveCompilation() {
        this.mask = Pattern.CASE_INSENSITIVE;
        return this;
    }

    public static class RegexImpl implements Regex {

        private final Pattern pattern;

        public RegexImpl(Pattern pattern) {
            this.pattern = pattern;
        }

        public String pattern() {
            return pattern.pattern();
        }

        public boolean matches(String data) {
            return pattern.matcher(data)
                    .matches();
        }
    }
}
