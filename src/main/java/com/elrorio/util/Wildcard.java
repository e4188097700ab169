package com.elrorio.util;

import java.io.Serializable;

/**
 * Wildcarded expression.
 *
 */
public class Wildcard implements Serializable {
    /**
	 * <code>*</code> wildcard character
	 */
	public static final char ASTERISK_CHAR = '*';
    /**
     * <code>*</code> wildcard character
     */
    public static final String ASTERISK = "" + ASTERISK_CHAR;
    /**
	 * <code>?</code> wildcard character
	 */
	public static final char QUESTION_CHAR = '?';
    /**
     * <code>?</code> wildcard character
     */
    public static final String QUESTION = "" + QUESTION_CHAR;

	/**
	*  Wildcarded expression
	 */
	private String wildcard;

    /**
	 * Checks if string is a wildcarded expression.
	 * @param str string to be checked.
	 *
	 * @return <code>true</code> if specified string is a wildcarded string i.e. contains '*' or '?' chars,
	 * <code>false</code> otherwise.
     *
	 */
	public static boolean isWildcard (final String str) {
		// A '*' or '?' anywhere in the string makes it a wildcard. There is no escaping.
		return (str.indexOf(ASTERISK) > -1 || str.indexOf(QUESTION) > -1);
	}
    /**
     * Creates wildcard instance.
     *
     * @param wildcard a wildcarding expression.
     */
    public Wildcard (final String wildcard) {
		Assert.isValidString(wildcard);
		this.wildcard = wildcard;
	}

    /**
     * Returns wildcard expression
     * @return wildcard expression
     */
    public String getWildcard () {
        return wildcard;
    }

    /**
	 * Compares whether an input string already matches of not the wildcard.
	 *
	 * @param str string to be compared
	 *
	 * @return true if the specified string matches, false otherwise.
	 */
	public boolean matches (final String str) {
		Assert.notNull (str);

		return matches(str, 0, wildcard, 0);
	}

    /**
     * This is a recursive backtracking matcher over a string index and a pattern index. It returns
     * true only when both are consumed together.
     */
    private boolean matches (
			final String str, int strIdx,
			final String wildcard, int wildcardIdx) {

		if (wildcardIdx >= wildcard.length()) {
			// An exhausted pattern matches only an exhausted string.
			return strIdx >= str.length();
		}

		if (strIdx >= str.length()) {
			// An exhausted string still matches when only '*'s are left. For example, "abc*"
			// matches "abc", but "abc*d" does not.
			return wildcard.charAt(wildcardIdx) == ASTERISK_CHAR && matches(str, strIdx, wildcard, wildcardIdx + 1);
		}

		final char currentWildcard = wildcard.charAt(wildcardIdx);
		switch (currentWildcard) {
			case ASTERISK_CHAR: {
				++wildcardIdx;

				// A trailing '*' matches any remainder, including an empty one.
				if (wildcardIdx >= wildcard.length()) {
					return true;
				}

				// The rest of the pattern is tried at every position from strIdx on, so '*' may
				// match zero chars and a '?' or '*' after it is honoured. For example, "*.txt"
				// against "a.b.txt" fails at 1 and then succeeds at 3.
				for (int nextMatch = strIdx; nextMatch <= str.length(); ++nextMatch) {
					if (matches(str, nextMatch, wildcard, wildcardIdx)) {
						return true;
					}
				}

				return false;
			}
			case QUESTION_CHAR: {
				// '?' consumes exactly one char.
				return matches(str, ++strIdx, wildcard, ++wildcardIdx);
			}
			default: {
				// Literal chars are compared case-sensitively.
				if (currentWildcard == str.charAt(strIdx)) {
					++strIdx;
					++wildcardIdx;
					if (matches(str, strIdx, wildcard, wildcardIdx)) {
						return true;
					}
				}
				return false;
			}
		}
	}


    /**
     * Compares the specified object with this wildcard instance. Returns <code>true</code>
     * if and only if the specified object is also a wildcard instance, both wildcards have same expression.
     *
     * @param o object to be compared for equality with this wildcard instance.
     *
     * @return <code>true</code> if the specified object is equal to this wildcard instance;
     *         <code>false</code> otherwise.
     */
    public boolean equals (final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Wildcard that = (Wildcard) o;

        // Expressions compare case-sensitively, and hashCode uses the same string.
        if (!wildcard.equals(that.wildcard)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the hash code for this wildcard instance. The hash code is
     * based on the hashcode of the wrapped string.
     *
     * @return  a hash code value for this wildcard instance.
     */
    public int hashCode() {
        return wildcard.hashCode();
    }

    /**
     * Returns a string representation of this wildcard instance.
     * @return the wildcard expression
     */
     public String toString () {
         return wildcard;
     }
}
