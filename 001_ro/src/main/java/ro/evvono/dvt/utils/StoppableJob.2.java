package ro.evvono.dvt.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A job which is forcefully stopped if it does not finish within a grace-time after being canceled
 */
public abstract class StoppableJob extends Job {
    private static final long DEFAULT_GRACE_TIME = 3000L;

    private final long graceTime;

    private volatile Thread killerThread;

    /**
     * Creates a job with the given name and default grace-time
     * 
     * @param name
     */
    public StoppableJob(String name) {
        this(name, DEFAULT_GRACE_TIME);
    }

    /**
     * Creates a job with the given name and grace-time
     * 
     * @param name
     * @param grace
     *            - the grace-time to add after cancel is called
     */
    public StoppableJob(String name, long grace) {
        super(name);

        // Zero is accepted, which means the job is stopped as soon as it is canceled.
        if (grace < 0) {
            throw new IllegalArgumentException("Grace time should me more than 0 milliseconds.");
        }

        this.graceTime = grace;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        IStatus resultStatus = Status.CANCEL_STATUS;

        try {
            // The killer thread is created before doRun but started only from canceling, so it
            // runs only if the job is canceled while doRun is still in progress.
            killerThread = new Thread(this::killAfterGrace, getName() + " Killer");
            resultStatus = doRun(monitor);

            // signal successful run
            killerThread.interrupt();
            killerThread = null;

        } catch (ThreadDeath e) {
            // we are stopped.. it's ok
        } catch (Throwable e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return resultStatus;
    }

    @Override
    protected void canceling() {
        // Starting the same thread twice would throw, so this relies on canceling being called at
        // most once per run.
        if (killerThread != null) {
            killerThread.start();
        }
    }

    /**
     * Gives {@link #graceTime} time to cancel the job and then it forcefully kills it.
     */
    @SuppressWarnings("deprecation")
    private void killAfterGrace() {
        try {

            Thread.sleep(graceTime);
            Thread jobThread = getThread();

            // check if the job is still running
            if (jobThread != null && Thread.currentThread() == killerThread && !Thread.interrupted()) {
                jobThread.stop(); // NOSONAR
            }
        } 
        catch (InterruptedException e) {
            // Interrupted while sleeping while the job completed on time.. cool
        }
    }

    /**
     * The code that is supposed to be run by the job
     * 
     * @param monitor
     * @return the result status
     */
    protected abstract IStatus doRun(IProgressMonitor monitor);
}
