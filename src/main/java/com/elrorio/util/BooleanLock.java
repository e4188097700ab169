package com.elrorio.util;

/**
 * Implements a thread synchronized boolean variable. Allows multiple
 * threads to wait on the value of the boolean, and if necessary simultaneously
 * set the state. Synchronized methods are designed to avoid races when
 * different threads simultaneously attempt to change the boolean state.
 */
public final class BooleanLock
{
    /** Default infinite maximum waiting time. */
    public static final int INFINITE_TIMEOUT = 0;

    /** Internal field carrying the state of the boolean lock. */
    private boolean  value;

    /**
     * Constructs a new boolean lock with the supplied state.
     */
    public BooleanLock (boolean initialValue)
    {
        value = initialValue;
    }

    /**
     * Constructs a new boolean lock with the initial value of <code>false</code>.
     */
    public BooleanLock ()
    {
        this (false);
    }

    /**
     * Returns <b>true</b> if the boolean is set.
     *
     * @return  <b>true</b> if the lock is true
     */
    public synchronized boolean isTrue ()
    {
        return value;
    }

    /**
     * Returns <b>true</b> if the boolean is clear.
     *
     * @return  <b>true</b> if the lock is false
     */
    public synchronized boolean isFalse ()
    {
        return !value;
    }

    /**
     * Sets the lock to the desired state.
     *
     * @param   newValue the new state of the lock
     */
    public synchronized void setValue (boolean newValue)
    {
        // Waiters are woken only on a real change; notifyAll rather than notify, because threads
        // may be waiting for opposite states.
        if (newValue != value)
        {
            value = newValue;
            notifyAll ();
        }
    }

    /**
     * Waits for the flag to be clear and then sets it to true.
     *
     * @param   timeout the maximum time to wait for the flag to change state
     * @return  <b>true</b> if successful or <b>false</b> if the wait timed out
     */
    public synchronized boolean waitToSetTrue (long timeout)
    {
        // Wait until the flag is clear
        boolean success = waitUntilFalse (timeout);

        // If the flag is clear then set it
        if (success == true)
        {
            // The check and this set both run under this monitor, and wait reacquires it before
            // returning, so no other thread can set the flag in between.
            setValue (true);
        }

        return success;
    }

    /**
     * Waits for the flag to be clear and then sets it. Waits indefinitely.
     *
     * @return  <b>true</b> if successful or <b>false</b> if the wait timed out
     */
    public synchronized boolean waitToSetTrue ()
    {
        return waitToSetTrue (INFINITE_TIMEOUT);
    }

    /**
     * Waits for the flag to be set and then clears it.
     *
     * @param   timeout the maximum time to wait for the flag to change state
     * @return  <b>true</b> if successful or <b>false</b> if the wait timed out
     */
    public synchronized boolean waitToSetFalse (long timeout)
    {
        // Wait until the flag is set
        boolean success = waitUntilTrue (timeout);

        // If the flag is set clear it
        if (success == true)
        {
            // As in waitToSetTrue, the monitor is held from the successful wait through this
            // clear.
            setValue (false);
        }

        return success;
    }

    /**
     * Waits for the flag to be set and then clears it. Waits indefinitely.
     *
     * @return  <b>true</b> if successful or <b>false</b> if the wait timed out
     */
    public synchronized boolean waitToSetFalse ()
    {
        return waitToSetFalse (INFINITE_TIMEOUT);
    }

    /**
     * Waits for the flag to be set.
     *
     * @param   timeout the length of time to wait (0 == infinite)
     * @return  <b>true</b> if successful or <b>false</b> if the wait timed out
     */
    public boolean waitUntilTrue (long timeout)
    {
        return waitUntilStateIs (true, timeout);
    }

    /**
     * Waits indefinitely.
     *
     * @return  <b>true</b> if successful or <b>false</b> if the wait timed out
     */
    public boolean waitUntilTrue ()
    {
        return waitUntilTrue (INFINITE_TIMEOUT);
    }

    /**
     * Waits for the flag to be clear.
     *
     * @param   timeout the length of time to wait (0 == infinite)
     * @return  <b>true</b> if successful or <b>false</b> if the wait timed out
     */
    public boolean waitUntilFalse (long timeout)
    {
        return waitUntilStateIs (false, timeout);
    }

    /**
     * Waits indefinitely.
     *
     * @return  <b>true</b> if successful or <b>false</b> if the wait timed out
     */
    public boolean waitUntilFalse ()
    {
        return waitUntilFalse (INFINITE_TIMEOUT);
    }

    /**
     * Called to implement the other wait methods. Waits for the lock flag to
     * become set or clear.
     *
     * @param   targetState the target state of the lock
     * @param   timeout (optional) the maximum amount of time to wait
     * @return  <code>true</code> if successful or <code>false</code> if the
     *          wait timed out
     */
    public synchronized boolean waitUntilStateIs (boolean targetState, long timeout)
    {
        // Infinite wait?
        if (timeout == INFINITE_TIMEOUT)
        {
            // A loop, not a single wait, because a wake-up can be spurious or can come from a
            // change back to the wrong state.
            while (value != targetState)
            {
                try
                {
                    // Interrupts are swallowed and the wait resumes, so an infinite wait ends only
                    // when the state matches.
                    wait ();
                }
                catch (InterruptedException ignore)
                {
                    // No-op
                }
            }
            return true;
        }

        // Set the end time
        long endTime = System.currentTimeMillis () + timeout;
        // A negative timeout skips the loop below and just reports the current state.
        long remain  = timeout;

        // Wait for the state to match or the timeout to expire
        while ((value != targetState) && (remain > 0))
        {
            try
            {
                // Every wake-up, interrupted or not, recomputes remain from endTime, so early
                // wake-ups never extend the total wait; remain > 0 keeps wait(0) from blocking
                // forever.
                wait (remain);
            }
            catch (InterruptedException ignore)
            {
                // No-op
            }

            // Calculate the amount of time remaining
            remain = endTime - System.currentTimeMillis ();
        }

        // Return true if value is the target state
        return (value == targetState);
    }

    /**
     * Calls the other waitUntilStateIs version with infinite wait timeout.
     */
    public boolean waitUntilStateIs (boolean targetState)
    {
        return waitUntilStateIs (targetState, INFINITE_TIMEOUT);
    }

    /**
     * Sets the new value and returns the old value. Performed atomically.
     *
     * @return  the old value of the lock
     */
    public synchronized boolean testAndSet (boolean value)
    {
        // setValue wakes the threads blocked in waitUntilStateIs when the value changes.
        boolean oldValue = this.value;

        setValue (value);

        return oldValue;
    }
}
