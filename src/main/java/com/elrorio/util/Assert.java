package com.elrorio.util;

/**
 * Static argument and state checks. Every check but {@link #isValidState}
 * throws an <code>IllegalArgumentException</code> when it fails.
 */
public final class Assert
{
    private Assert ()
    {
    }

    /**
     * Checks that an object is not <b>null</b>.
     *
     * @param   object the object to check
     * @throws  IllegalArgumentException if the object is <b>null</b>
     */
    public static void notNull (Object object)
    {
        notNull (object, "null argument");
    }

    /**
     * Checks that an object is not <b>null</b>.
     *
     * @param   object the object to check
     * @param   message the exception message
     * @throws  IllegalArgumentException if the object is <b>null</b>
     */
    public static void notNull (Object object, String message)
    {
        isTrue (object != null, message);
    }

    /**
     * Checks that a condition holds.
     *
     * @param   condition the condition to check
     * @param   message the exception message
     * @throws  IllegalArgumentException if the condition is false
     */
    public static void isTrue (boolean condition, String message)
    {
        if (!condition)
            throw new IllegalArgumentException (message);
    }

    /**
     * Checks that a condition does not hold.
     *
     * @param   condition the condition to check
     * @param   message the exception message
     * @throws  IllegalArgumentException if the condition is true
     */
    public static void isFalse (boolean condition, String message)
    {
        isTrue (!condition, message);
    }

    /**
     * Checks the state of an object.
     *
     * @param   condition the state condition to check
     * @param   message the exception message
     * @throws  IllegalStateException if the condition is false
     */
    public static void isValidState (boolean condition, String message)
    {
        if (!condition)
            throw new IllegalStateException (message);
    }

    /**
     * Checks that a string is neither <b>null</b> nor blank.
     *
     * @param   string the string to check
     * @throws  IllegalArgumentException if the string is null or blank
     */
    public static void isValidString (String string)
    {
        isTrue (string != null && string.trim ().length () > 0, "invalid string: " + string);
    }

    /**
     * Checks that a value is greater than a limit.
     *
     * @param   value the value to check
     * @param   limit the exclusive lower limit
     * @param   message the exception message
     * @throws  IllegalArgumentException if value &lt;= limit
     */
    public static void greater (long value, long limit, String message)
    {
        isTrue (value > limit, message);
    }

    /**
     * Checks that a value is greater than or equal to a limit.
     *
     * @param   value the value to check
     * @param   limit the inclusive lower limit
     * @param   message the exception message
     * @throws  IllegalArgumentException if value &lt; limit
     */
    public static void greaterOrEqual (long value, long limit, String message)
    {
        isTrue (value >= limit, message);
    }

    /**
     * Checks that a value lies in a range, both ends included.
     *
     * @param   value the value to check
     * @param   low the lower end
     * @param   high the upper end
     * @param   message the exception message
     * @throws  IllegalArgumentException if the value is out of the range
     */
    public static void inRangeInclusive (long value, long low, long high, String message)
    {
        isTrue (value >= low && value <= high, message);
    }

    /**
     * Checks that two objects are equal.
     *
     * @param   first the first object
     * @param   second the second object
     * @param   message the exception message
     * @throws  IllegalArgumentException if the objects differ
     */
    public static void areEqual (Object first, Object second, String message)
    {
        isTrue (first == null ? second == null : first.equals (second), message);
    }

    /**
     * Checks that an array is not <b>null</b> and that an offset and length lie within it.
     *
     * @param   array the array to check
     * @param   offset the offset into the array
     * @param   length the number of bytes from the offset
     * @throws  IllegalArgumentException if the array is null or the range is out of it
     */
    public static void isValidArray (byte[] array, int offset, int length)
    {
        notNull (array, "null array");
        isTrue (offset >= 0 && length >= 0 && offset + length <= array.length,
                "bad offset or length: " + offset + ", " + length);
    }
}
