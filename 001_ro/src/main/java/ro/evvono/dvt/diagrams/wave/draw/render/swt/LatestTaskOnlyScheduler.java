/*
 * Runs tasks on one background thread started by the constructor, keeping only the newest task not
 * yet taken. A submit replaces any earlier task still waiting, which then never runs. submit and
 * the worker share pendingTask and busy under lock.
 */
package ro.evvono.dvt.diagrams.wave.draw.render.swt;

import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.startup.core.DVTLogger;

public class LatestTaskOnlyScheduler {
    private final Object lock = new Object();
    private final Thread worker;
    private Runnable pendingTask;
    private final AtomicBoolean busy = new AtomicBoolean(false);

    public LatestTaskOnlyScheduler() {
        this.worker = new Thread(this::runWorkerLoop);
        start();
    }

    protected void start() {
        worker.start();
    }

    public void submit(Runnable task) {
        synchronized (lock) {
            // Overwrites any task the worker has not yet taken; submitting null clears a waiting
            // task and wakes nothing useful.
            this.pendingTask = task;
            // While a task runs the notify is skipped, because the worker checks pendingTask under
            // the lock before it waits again, so the new task is not missed.
            if (!busy.get()) {
                lock.notifyAll();
            }
        }
    }

    protected void runWorkerLoop() {
        while (true) {
            Runnable task;

            synchronized (lock) {
                while (pendingTask == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        // An interrupt ends the worker thread, after which submitted tasks are no
                        // longer run.
                        return;
                    }
                }

                task = pendingTask;
                pendingTask = null;
                busy.set(true);
            }

            try {
                task.run();
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            } finally {
                synchronized (lock) {
                    // busy stays true if a task arrived during this run, so the next iteration
                    // takes it at once.
                    if (pendingTask == null) {
                        busy.set(false);
                    }
                }
            }
        }
    }
}
