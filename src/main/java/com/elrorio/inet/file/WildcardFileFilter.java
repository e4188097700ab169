package com.elrorio.inet.file;

import com.elrorio.util.Wildcard;

/**
 * Accepts the files whose names match a wildcard pattern, such as "*.txt".
 *
 * @see com.elrorio.util.Wildcard
 */
public class WildcardFileFilter implements JFileFilter {
    private final Wildcard wildcard;

    /**
     * Creates a filter for the given pattern.
     *
     * @param pattern the wildcard pattern; '*' matches any characters, '?' one character
     */
    public WildcardFileFilter(String pattern) {
        this.wildcard = new Wildcard(pattern);
    }

    public boolean accepts(JFile file) {
        return wildcard.matches(file.getFilename());
    }
}
