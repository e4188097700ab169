/*
 * Checks that testAndSet wakes a thread blocked in waitUntilTrue.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BooleanLockTest {

    @Test
    void testAndSetWakesAWaiter() throws Exception {
        BooleanLock lock = new BooleanLock(false);
        Thread waiter = new Thread(() -> lock.waitUntilTrue());
        waiter.setDaemon(true);
        waiter.start();
        // Polls up to 200 times, 10 ms apart, about two seconds, so the waiter is likely parked
        // before the flip.
        for (int i = 0; i < 200 && waiter.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(10);
        }
        assertFalse(lock.testAndSet(true));
        waiter.join(2000);
        assertFalse(waiter.isAlive());
    }
}
