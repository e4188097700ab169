/*
 * Base for tasks driven by run, which marks the task in progress, calls onStart, notifies the
 * listener and calls execute. Any Throwable is logged and passed to onError and the listener
 * instead of propagating. The finally block calls onDone, clears the in-progress flag and notifies
 * the listener that the task is done. Cancel only sets a flag that execute must check itself,
 * because run never reads it.
 */
package com.elrorio.util.task;

import com.elrorio.util.BooleanLock;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractTask implements Task {

    protected final String name;
    protected final BooleanLock inProgress;
    protected final BooleanLock canceled;
    protected final Logger logger;

    protected volatile Listener listener;

    protected AbstractTask(String name) {
        this.name = name;
        inProgress = new BooleanLock(false);
        canceled = new BooleanLock(false);
        logger = Logger.getLogger("com.elrorio.util.task");
    }

    protected AbstractTask() {
        this("");
    }

    public String getName() {
        return name;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener value) {
        listener = value;
    }

    public boolean isStarted() {
        return inProgress.isTrue();
    }

    public boolean waitUntilStarted(long ms) {
        return inProgress.waitUntilTrue(ms);
    }

    public void waitUntilStarted() {
        inProgress.waitUntilTrue();
    }

    /**
     * Also true before run has ever been called, since the flag starts false.
     */
    public boolean isDone() {
        return inProgress.isFalse();
    }

    public boolean waitUntilDone(long ms) {
        return inProgress.waitUntilFalse(ms);
    }

    public void waitUntilDone() {
        inProgress.waitUntilFalse();
    }

    /**
     * Causes the current thread to wait, if necessary, until the task is done
     * or until the task is canceled.
     *
     * @throws TaskCanceledException if the task is canceled.
     */
    public void waitUntilDoneOrCanceled() throws TaskCanceledException {
        // Holding the monitor is required by wait, and the 100 ms timeout makes the loop re-check
        // both flags even without a notify.
        synchronized (inProgress) {
            while (!isDone() && !isCanceled()) {
                // Interrupts and other exceptions from wait are swallowed, and the loop keeps
                // going.
                try {
                    inProgress.wait(100);
                } catch (Exception e) {
                }
            }
            // Cancel wins even when the task is also done, so callers get the exception in that
            // case too.
            if (isCanceled()) {
                throw new TaskCanceledException();
            }
        }
    }

    public void cancel() {
        canceled.setValue(true);
    }

    public boolean isCanceled() {
        return canceled.isTrue();
    }

    public void resetCancel() {
        canceled.setValue(false);
    }

    /**
     * Synchronized, so a second concurrent call waits until the first run finishes.
     */
    public synchronized void run() {
        inProgress.setValue(true);
        try {
            onStart();
            fireStarted();
            execute();
        } catch (Throwable e) {
            logError(e);
            onError(e);
            fireError(e);
        } finally {
            // onDone returns before the flag clears, so done-waiters resume after it, and taskDone
            // may fire after they have resumed.
            onDone();
            inProgress.setValue(false);
            fireDone();
        }
    }

    protected abstract void execute() throws Exception;

    protected void onStart() {
    }

    protected void onError(Throwable e) {
    }

    protected void onDone() {
    }

    protected void fireStarted() {
        // Read once into a local so a concurrent setListener(null) between the check and the call
        // cannot cause a NullPointerException.
        Listener listener = this.listener;
        if (listener != null) {
            listener.taskStarted(this);
        }
    }

    protected void fireError(Throwable error) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.taskError(this, error);
        }
    }

    protected void fireDone() {
        Listener listener = this.listener;
        if (listener != null) {
            listener.taskDone(this);
        }
    }

    protected void logError(Throwable e) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, "Error executing task.", e);
    }

    public static class TaskCanceledException extends Exception {
    }

    //
    // ~ Inner interfaces =========================================================================
    //

    public interface Listener {

        void taskStarted(AbstractTask task);

        void taskError(AbstractTask task, Throwable t);

        void taskDone(AbstractTask task);
    }
}
