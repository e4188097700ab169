package com.elrorio.util;

import java.io.Serializable;

/**
 * Sequence is a counter that increments its value after each call to nextValue()
 *
 */
public final class Sequence implements Serializable {
    /**
     * Bounds and the true flag are passed straight to Counter, which holds both the bounds and the
     * current value.
     */
    private Counter counter;

    /**
     * Creates a Sequence instance that counts from 0 to 0xFFFFFFFF (an unsigned 32-bit value),
     * then wraps to 0.
     */
    public Sequence() {
        this(0L, 0xFFFFFFFFL);
    }

    /**
     * Creates a Sequence instance with given lower and upper bounds.
     *
     * @param lowerBound a lower bound of sequence (inclusive)
     * @param upperBound an upper bound of sequence (inclusive)
     */
    public Sequence(final long lowerBound, final long upperBound) {
        counter = new Counter(lowerBound, upperBound, true);
    }

    /**
     * Constructs a Sequence instance using specified sequence instance.
     *
     * @param that sequence instance to be cloned
     *
     * @throws NullPointerException if the specified sequence instance is <code>null</code>.
     */
    public Sequence(final Sequence that) {
        // Only the bounds are copied, not the current value, so the copy starts wherever a new
        // Counter with those bounds starts.
        this(that.getLowerBound(), that.getUpperBound());
    }

    /**
     * Gets the low allowed value for the sequence.
     *
     * @return the low allowed value for the sequence.
     */
    public long getLowerBound() {
        return counter.getLowerBound();        
    }

    /**
     * Gets the high allowed value for the sequence.
     *
     * @return the high allowed value for the sequence.
     */
    public long getUpperBound() {
        return counter.getUpperBound();
    }

    /**
     * Returns the next counter value.
     * After each call next value will be incremented.
     *
     * @return next counter value.
     */
    public synchronized long nextValue() {
        // The value is read before incrementing, so the first call returns the starting value.
        // Read and increment run under the same lock, so concurrent callers never get the same
        // value from one step.
        final long value = counter.getValue();
        counter.increment();

        return value;

    }

    /**
     * Returns the previous counter value.
     * After each call previous value will be decremented.
     *
     * @return previous counter value.
     */
    public synchronized long previousValue() {
        // Same order as nextValue: the current value is returned, then the counter moves down.
        final long value = counter.getValue();
        counter.decrement();

        return value;

    }
    /**
     * Compares the specified object with this sequence instance. Returns <code>true</code>
     * if and only if the specified object is also an sequence instance and both sequences have equal counters.
     *
     * @param o object to be compared for equality with this sequence instance.
     *
     * @return <code>true</code> if the specified object is equal to this sequence instance;
     *         <code>false</code> otherwise.
     */
    public boolean equals (Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Sequence that = (Sequence) o;

        // Equality and hashCode both depend only on the counter, so they stay consistent.
        if (!counter.equals(that.counter)) {
            return false;
        }

        return true;
    }
    /**
     * Returns the hash code for this sequence instance. The hash code is
     * based on the counter hash code.
     *
     * @return  a hash code value for this sequence instance.
     */
    public int hashCode() {
        return counter.hashCode();
    }

    /**
     * Returns a string representation of this sequence instance.
     * @return string representation of the underlying counter
     */
    public String toString() {
        return counter.toString();
    }




}
