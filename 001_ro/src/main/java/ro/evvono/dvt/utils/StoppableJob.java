package ro.evvono.dvt.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Provides an extended version of the Eclipse Job. It provides a 2 stage graceful stop. A first stage that ends
 * inside the run method, and a second forceful stage called after a grace time (by default 3sec).
 */
public abstract class StoppableJob extends Job
{
	private static final long DEFAULT_GRACE_TIME = 3000L;
	private final long graceTime;
	private volatile Thread killer;
	
	public StoppableJob(String name)
	{
		this(name, DEFAULT_GRACE_TIME);
	}
	
	public StoppableJob(String name, long graceTime)
	{
		super(name);
		if (graceTime < 0)
			throw new IllegalArgumentException("Grace time should me more than 0 milliseconds.");
		this.graceTime = graceTime;
	}
	
	/**
	 * The killer thread is created for every run but started only when the job is cancelled. After
	 * a normal finish it is interrupted, so its sleep ends early.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		IStatus status = Status.CANCEL_STATUS;
		try
		{
			killer = new Thread(this::runKiller, getName() + " Killer");
			status = runTask(monitor);
			killer.interrupt();
			killer = null;
		}
		catch (ThreadDeath ignored)
		{
		}
		catch (Throwable th)
		{
			DVTLogger.INSTANCE.logError(th);
		}
		return status;
	}
	
	@Override
	protected void canceling()
	{
		if (killer != null) killer.start();
	}
	
	private void runKiller()
	{
		try
		{
			Thread.sleep(graceTime);
			Thread thread = getThread();
			// The thread only acts while it is still the registered killer and has not been
			// interrupted. A finished run therefore never stops the job thread.
			if (thread != null && Thread.currentThread() == killer && !Thread.interrupted()) thread.stop();
		}
		catch (InterruptedException ignored)
		{
		}
	}
	
	protected abstract IStatus runTask(IProgressMonitor monitor);


    private volatile Thread killerThread;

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

}
