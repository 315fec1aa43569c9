/*
 * Wraps an Eclipse progress monitor and adds a timeout flag, a cancel reason, a message sink and a
 * debug source. These are shared by the generator, its watchdog thread and the phases.
 * checkCanceled turns either a user cancel or a timeout into DCanceledException.
 */
package ro.evvono.dvt.diagrams;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.draw.debug.DDebug;

/**
 * Wraps a progress monitor and a consumer of messages.
 *
 */
public class DProgressMonitor extends ProgressMonitorWrapper
{
	private final Consumer<String> consumer;
	private final Supplier<DDebug> debugSupplier;
	/**
	 * Set by the generator's watchdog and cleared by layoutGraph between attempts.
	 */
	private boolean timedOut;
	private String cancelReason;

	public static DProgressMonitor create(IProgressMonitor monitor, Consumer<String> consumer,
			Supplier<DDebug> debugSupplier)
	{
		return new DProgressMonitor(monitor, consumer, debugSupplier);
	}

	private DProgressMonitor(IProgressMonitor delegate, Consumer<String> consumer, Supplier<DDebug> debugSupplier)
	{
		super(delegate);
		timedOut = false;
		this.consumer = consumer;
		this.debugSupplier = debugSupplier;
	}

	public void setTimedOut(boolean timedOut)
	{
		this.timedOut = timedOut;
	}

	public boolean isTimedOut()
	{
		return timedOut;
	}

	public void checkCanceled() throws DCanceledException
	{
		if (isTimedOut() || isCanceled())
		{
			throw new DCanceledException();
		}
	}

	/**
	 * A null consumer makes reporting a no-op.
	 */
	public void report(String message)
	{
		if (consumer != null)
		{
			consumer.accept(message);
		}
	}

	/**
	 * Each call asks the supplier again, and unlike consumer the supplier is not null-checked.
	 */
	public DDebug getDebug()
	{
		return debugSupplier.get();
	}

	/**
	 * Appended after a newline to timeout and failure messages; null appends nothing.
	 */
	public String getCancelReason()
	{
		return cancelReason;
	}

	public void setCancelReason(String cancelReason)
	{
		this.cancelReason = cancelReason;
	}
}
