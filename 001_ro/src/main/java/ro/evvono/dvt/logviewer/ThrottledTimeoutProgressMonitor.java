package ro.evvono.dvt.logviewer;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * ProgressMonitor that supports timeouts and shutdown of the log file.
 * <p>
 * Implements {@link org.eclipse.core.runtime.IProgressMonitor} so that it can easily be passed to Eclipse API as an IProgressMonitor.
 * In fact, however, it only uses isCanceled() from {@link org.eclipse.core.runtime.IProgressMonitor};
 * all the other methods do nothing.
 * <p>
 * UI is not involved in determining canceled state. The method isCanceled() returns true
 * only if the time limit has elapsed or the log file was shut down, and these are checked
 * only once every CHECK_INTERVAL calls.
 */

public class ThrottledTimeoutProgressMonitor implements IProgressMonitor {

	/**
	 * Only every 5000th call to isCanceled reads the clock and the shutdown flag, which keeps the
	 * cost of frequent polling low.
	 */
	private static final int CHECK_INTERVAL = 5000;
	private int callCount;   // # of calls to isCanceled since last call that actually checks
	private final LogFile logFile;
	private long deadline;
	private boolean timedOut; // if the reason for cancel was the timeout

	/**
	 * Zero means no limit. The product is computed in int, so timeouts over about 2,147,483
	 * seconds overflow.
	 */
	public ThrottledTimeoutProgressMonitor(LogFile logFile, int timeoutSeconds) {
		this.logFile = logFile;
		this.callCount = 0;

		// If timeoutSeconds is 0, it means there's no time limit.
		this.deadline = (timeoutSeconds == 0) ? Long.MAX_VALUE : System.currentTimeMillis()
				+ timeoutSeconds * 1000;

	}

	/**
	 * Tells whether this operation has been canceled.
	 * <p>
	 * This implementation checks if the timeout value has been reached or the log file was shut down.
	 * Uses callCount so that it checks only every CHECK_INTERVAL calls to isCanceled().
	 *
	 *
	 * @return <code>true</code> if it has been canceled,
	 *         <code>false</code> otherwise
	 */
	@Override
	public boolean isCanceled() {

		// Calls between checks always report not canceled, so a cancellation can be noticed up to
		// 4999 calls late.
		callCount++;
		if (callCount % CHECK_INTERVAL != 0) {
			return false;
		}

		callCount = 0;
		// timedOut is refreshed only on checking calls, so isTimedOut reflects the last check.
		timedOut = (System.currentTimeMillis() > deadline);
		if (timedOut || logFile.isShutdown()) {
			// The timeout value has been reached or file was shutdown
			return true;
		}
		return false;
	}

	/**
	 * Tells whether this operation has timed out.
	 *
	 *
	 * @return <code>true</code> if the operation has timed out,
	 *         <code>false</code> otherwise
	 */
	public boolean isTimedOut() {
		return timedOut;
	}

	@Override
	public void beginTask(String name, int totalWork) {
	}

	@Override
	public void done() {
	}

	@Override
	public void setTaskName(String name) {
	}

	@Override
	public void subTask(String name) {
	}

	@Override
	public void worked(int work) {
	}

	@Override
	public void internalWorked(double work) {
	}

	/**
	 * Cancellation cannot be forced from outside; only the timeout or a log-file shutdown cancels.
	 */
	@Override
	public void setCanceled(boolean value) {
	}

}
