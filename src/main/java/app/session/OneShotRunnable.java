/*
 * Runnable token wrapping one task: run checks the cancelled flag and records the current thread
 * under the object's lock, then runs the task outside the lock.
 */
package app.session;

import app.transport.RequestSender;

public class OneShotRunnable implements RequestSender.RequestToken, Runnable {

    private boolean cancelled;
    private Thread thread;
    private final Runnable task;

    public OneShotRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (this) {
            if(cancelled) return;
            thread = Thread.currentThread();
        }

        task.run();
    }
}
