package ro.evvono.dvt.utils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;

public enum TimeoutUtils {
	INSTANCE;

	private static final long SLEEP_STEP_MS = 10L;

	@SuppressWarnings("deprecation")
	public boolean runWithTimeout(long timeoutMS, IProgressMonitor monitor, final Runnable runnable) {
		final AtomicBoolean finished = new AtomicBoolean(false);

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// handle interrupt from outside
				try {
					// The finished flag is set only when run returns normally; any other exception
					// ends the thread with the flag still false.
					runnable.run();
					finished.set(true);
				} catch (InterruptException e) {
					// expected exit normally
				}

			}
		});

		t.start();

		// The timeout is checked in 10 ms steps, so it is rounded down; a timeout below 10 ms
		// skips waiting entirely and the task is stopped right away unless it has already
		// finished.
		for (int i = 0; i < timeoutMS / SLEEP_STEP_MS; i++) {
			if (finished.get() || (monitor != null && monitor.isCanceled())) {
				break;
			}
			try {
				Thread.sleep(SLEEP_STEP_MS);
			} catch (InterruptedException e) {
				// ignore it
			}
		}

		// we are finished or canceled (by monitor)
		if (finished.get()) {
			return true;
		}

		// this is very dangerous
		// trying to stop the thread but since it was used to do I/O then it's
		// bad
		t.stop();

		return false;
	}

	/**
	 * A runtime exception which ends the task's thread quietly.
	 */
	private static class InterruptException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}
}
