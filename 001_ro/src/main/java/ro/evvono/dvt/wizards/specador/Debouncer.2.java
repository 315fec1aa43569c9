package ro.evvono.dvt.wizards.specador;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs only the last task scheduled within a delay window. Tasks run one at a time on a single
 * background thread, never on the caller's thread.
 */
class Debouncer {
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final long delayMillis;
    private ScheduledFuture<?> pending;

    public Debouncer(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public synchronized void schedule(Runnable task) {
        // cancel(false) does not interrupt a task that has already started, so an earlier run may
        // overlap in time with the scheduling of the next one.
        if (pending != null)
            pending.cancel(false);
        pending = scheduler.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        // Once this is called, any further call to schedule throws RejectedExecutionException.
        scheduler.shutdown();
    }
}
