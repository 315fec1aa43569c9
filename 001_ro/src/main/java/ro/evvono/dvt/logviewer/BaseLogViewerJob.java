package ro.evvono.dvt.logviewer;

import ro.evvono.dvt.test.Objection;

/**
 * Base class for background jobs related to log viewer processes.
 *
 */
public abstract class BaseLogViewerJob extends Thread {

    /**
     * Volatile so a stop requested from another thread is seen by the running job without locking.
     */
    private volatile boolean stopRequested = false;

    protected BaseLogViewerJob(String name) {
        super(name);
    }

    @Override
    public void run() {
        execute();
    }

    /**
     * Daemon status must be set before start, otherwise the thread would already be running and
     * the call would throw.
     */
    public void startAsDaemon() {
        setDaemon(true);
        start();
    }

    protected boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * The flag is set before the hook runs, so an onStop override already sees isStopRequested as
     * true.
     */
    public void requestStop() {
        this.stopRequested = true;
        onStop();
    }

    /**
     * Optional hook executed immediately after a stop request is received.
     */
    protected void onStop() {
        // default no-op
    }

    /**
     * Optional hook taking a boolean flag.
     * Default implementation does nothing.
     *
     * @param state the flag
     */
    protected void onStateChanged(boolean state) {
        // default no-op
    }

    protected abstract void execute();

    protected abstract Objection createObjection();
}
