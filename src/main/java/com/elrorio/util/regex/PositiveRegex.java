/*
 * Regex that accepts every input and reports a null pattern.
 */
package com.elrorio.util.regex;

public class PositiveRegex implements Regex {

    public String pattern() {
        return null;
    }

    public boolean matches(String data) {
        return true;
    }
}
