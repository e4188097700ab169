package com.elrorio.util;

import java.io.Serializable;

/**
 * Implements a simple counter which can be optionally wrap between predefined
 * upper and lower bounds.
 */
public final class Counter implements Serializable
{
    /** The counter's lower bound. */
    private long    lowerBound;

    /** The counter's upper bound. */
    private long    upperBound;

    /** A flag indicating whether the counter should wrap at the maximums. */
    private boolean wrapped;

    // Internal count value
    private long    value;

    /**
     * Constructs a new counter with the specified bounds and wrapped flag.
     *
     * @param   lowerBound the lower bound to set
     * @param   upperBound the upper bound to set
     * @param   wrapped <b>true</b> if the counter should wrap on the maximum
     *          values, or <b>false</b> otherwise
     * @throws  IllegalArgumentException if the upper bound is less than the
     *          lower bound
     */
    public Counter (long lowerBound, long upperBound, boolean wrapped)
    {
        // Equal bounds are allowed, giving a counter with a single value.
        Assert.greaterOrEqual (upperBound, lowerBound, "bad bounds");

        // Set the bound and the wrapped flag
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        // reset copies lowerBound into value, so it must come after the bounds are assigned.
        reset ();
        this.wrapped    = wrapped;
    }

    /**
     * Constructs a new counter with the same bounds and wrap mode as another.
     * The value starts at the lower bound.
     *
     * @param   that the counter to copy
     */
    public Counter (Counter that)
    {
        // Only the bounds and wrap mode are copied; the value restarts at the lower bound.
        this (that.lowerBound, that.upperBound, that.wrapped);
    }

    /**
     * Returns the current lower bound of the counter.
     *
     * @return  the lower bound of the counter
     */
    public long getLowerBound ()
    {
        // Not synchronized, unlike getValue: the bounds and wrap flag are assigned only in the
        // constructor.
        return lowerBound;
    }

    /**
     * Returns the current upper bound of the counter.
     *
     * @return  the upper bound of the counter
     */
    public long getUpperBound ()
    {
        return upperBound;
    }

    /**
     * Returns the current wrapped mode of the counter.
     *
     * @return  <b>true</b> if the counter wraps, or <b>false</b> otherwise
     */
    public boolean isWrapped ()
    {
        return wrapped;
    }

    /**
     * Returns the current value of the counter.
     *
     * @return  the value of the counter
     */
    public synchronized long getValue ()
    {
        return value;
    }

    /**
     * Tests whether an increment operation can be performed.
     *
     * @return  <b>true</b> if an increment operation can be performed, or
     *          <b>false</b> otherwise
     */
    public synchronized boolean incrementAllowed ()
    {
        // A wrapping counter can always increment, since the upper bound rolls over to the lower
        // one.
        return (wrapped || (value != upperBound));
    }

    /**
     * Tests whether an decrement operation can be performed.
     *
     * @return  <b>true</b> if an decrement operation can be performed, or
     *          <b>false</b> otherwise
     */
    public synchronized boolean decrementAllowed ()
    {
        // A wrapping counter can always decrement, since the lower bound rolls over to the upper
        // one.
        return (wrapped || (value != lowerBound));
    }

    /**
     * Increments the counter by one. Implemented to treat the values
     * between the upper and lower bounds as if they were a circular set of values.
     *
     * @throws  IllegalStateException if the counter has reached it's
     *          maximum value and the counter has not been set to wrap
     * @see     #incrementAllowed
     */
    public synchronized void increment ()
    {
        // If limit reached then error
        Assert.isValidState (incrementAllowed (), "upper bound reached");

        // The next value is current + 1 unless we already have the upper bound in which
        // case it's the lower bound.
        value += 1;

        // If we are incrementing past the upper bound, start from the lower bound
        if (wrapped && (value == (upperBound + 1)))
        {
        	// E.g. bounds 1..3: 3 increments to 4, which becomes 1.
        	value = lowerBound;
        }
    }

    /**
     * Decrements the value of the counter by one. Implemented to treat the
     * values between the upper and lower bounds as if they were a circular set
     * of values.
     *
     * @throws  IllegalStateException if the counter has reached it's
     *          minimum value and the counter has not been set to wrap
     * @see     #decrementAllowed
     */
    public synchronized void decrement ()
    {
        // If limit reached then error
    	Assert.isValidState (decrementAllowed (), "lower bound reached");

        // The next value is current - 1 unless we already have the lower bound in which
        // case it's the upper bound.
    	value -= 1;

        // If we are decrementing past the lower bound, start from the upper bound
        if (wrapped && (value == (lowerBound - 1)))
        {
        	// E.g. bounds 1..3: 1 decrements to 0, which becomes 3.
        	value = upperBound;
        }
    }

    /**
     * Resets the counter back to it's lower bound.
     */
    public synchronized void reset ()
    {
        value = lowerBound;
    }

    /**
     * Tests whether this counter is equal to another. Two counters are equal if
     * they have the same lower bound and upper bound.
     *
     * @param   o the object to compare with.
     * @return  <code>true</code> if the objects are the same; <code>false</code>
     *          otherwise.
     */
    public boolean equals(Object o)
    {
        // The current value and wrap mode are not compared, so counters at different counts can be
        // equal.
        if (this == o)
        {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass()))
        {
            return false;
        }

        final Counter counter = (Counter) o;

        if (lowerBound != counter.lowerBound)
        {
            return false;
        }

        return upperBound == counter.upperBound;
    }

    /**
     * Returns a hash code value for this counter.
     *
     * @return  a hash code value for this counter.
     */
    public int hashCode()
    {
        // Each long is folded into an int by XOR of its halves; only the bounds are hashed,
        // matching what equals compares.
        int result = (int) (lowerBound ^ (lowerBound >>> 32));

        result = 29 * result + (int) (upperBound ^ (upperBound >>> 32));

        return result;
    }

    /**
     * Returns a string representation of this counter's value.
     *
     * @return  the string representing the counter's value.
     */
    public String toString ()
    {
        // Shows only the current value, not the bounds.
        return Long.toString (value);
    }
}
