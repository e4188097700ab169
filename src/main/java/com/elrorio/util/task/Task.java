/*
 * Runnable that reports whether it has started or finished and accepts cancellation.
 */
package com.elrorio.util.task;

public interface Task extends Runnable {

    boolean isStarted();

    boolean isDone();

    void cancel();

}
