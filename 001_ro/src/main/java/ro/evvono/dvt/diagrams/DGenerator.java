/*
 * Runs a chain of phases in which each phase's output becomes the next phase's input, starting
 * from the diagram. The Builder's generics carry the output type from one addPhase to the next. A
 * PhaseMonitor watchdog thread gives each phase a timeout window. When a window expires, it flags
 * the shared monitor as timed out, waits a grace time, then stops the worker thread. generate
 * turns every outcome into a message reported through the monitor and returns null on any failure.
 */
package ro.evvono.dvt.diagrams;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.diagrams.exceptions.DAggregateException;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.exceptions.DMessageException;
import ro.evvono.dvt.diagrams.preferences.DiagramPreferenceAdapter;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * <p>
 * Runs phases one after another in order
 * </p>
 *
 * @param <GI>
 * @param <GO>
 */
public class DGenerator<GI extends DDiagram, GO>
{
	private final GI diagram;
	/**
	 * The builder passes its own list in, so phases added to the builder after build also run
	 * here.
	 */
	private final List<DPhase<?, ?>> phases;

	/**
	 * <p>
	 * Builder class used to create the generator step by step
	 * </p>
	 *
	 * @param <BI>
	 * @param <BO>
	 */
	public static class Builder<BI extends DDiagram, BO>
	{
		private final List<DPhase<?, ?>> phases = new ArrayList<>();

		private Builder()
		{

		}

		@SuppressWarnings("unchecked")
		public <X> Builder<BI, X> addPhase(DPhase<BO, X> phase)
		{
			if (phase == null)
			{
				throw new IllegalArgumentException("Phase is null!");
			}
			phases.add(phase);
			return (Builder<BI, X>) this;
		}

		public DGenerator<BI, BO> build(BI diagram)
		{
			return new DGenerator<>(diagram, phases);
		}

		/**
		 * Both type parameters start equal because, with no phases, the output is the diagram
		 * itself.
		 */
		public static <X extends DDiagram> Builder<X, X> create(Class<X> inputClass)
		{
			return new Builder<X, X>();
		}
	}

	private static class PhaseMonitor extends Thread
	{
		private final Thread thread;
		private final DProgressMonitor monitor;
		private final long timeout;
		private final long graceTime;
		private final Object lock;
		private volatile boolean done;
		private volatile boolean signaled;

		public PhaseMonitor(DProgressMonitor monitor, long timeout, long graceTime)
		{
			// Captures the constructing thread, so it must be created on the thread that runs the
			// phases.
			thread = Thread.currentThread();
			this.monitor = monitor;
			this.timeout = timeout;
			this.graceTime = graceTime;
			lock = new Object();
			done = false;
			signaled = false;
			setName("DGenerator Timeout Monitor");
		}

		@Override
		public void run()
		{
			synchronized (lock)
			{
				while (!done)
				{
					// Clearing signaled opens a fresh window per phase. With a timeout of 30000
					// and three phases of 20000 ms each, no timeout fires.
					signaled = false;
					// wait for phases to complete in the normal timeout period
					awaitTimeout(timeout);
					if (done) break;
					if (!signaled)
					{
						monitor.setTimedOut(true);

						// wait for phases to see the canceled flag and throw an exception
						awaitTimeout(graceTime);
						if (done) break;
						// If the phase ends within the grace time, timedOut stays set, and the
						// next checkCanceled stops the chain.
						if (!signaled)
						{
							// stop the worker thread
							thread.stop();
						}
					}
				}
			}
		}

		private void awaitTimeout(long duration)
		{
			final long start = System.currentTimeMillis();
			long ms = -1;
			// The remaining time is recomputed after every wake-up, so the wait ends only when
			// signaled or when the deadline passes.
			while (!signaled && (ms = ((start + duration) - System.currentTimeMillis())) > 0)
			{
				try
				{
					// wait releases the lock, letting signal and finish acquire it.
					lock.wait(ms);
				}
				catch (InterruptedException ex)
				{
					// clear the interrupted flag and keep waiting
					Thread.interrupted();
				}
			}
		}

		public void signal()
		{
			synchronized (lock)
			{
				signaled = true;
				lock.notifyAll();
			}
		}

		public void finish()
		{
			synchronized (lock)
			{
				done = true;
				lock.notifyAll();
			}
		}
	}

	public DGenerator(GI diagram, List<DPhase<?, ?>> phases)
	{
		this.diagram = diagram;
		this.phases = phases;
	}

	@SuppressWarnings("unchecked")
	public final GO generate(DProgressMonitor monitor)
	{
		Object input = diagram;
		try
		{
			/*
			 * begin task to initialize the sub-tasks
			 */
			monitor.beginTask("Diagram", IProgressMonitor.UNKNOWN);

			// The timeout comes from preferences, while the grace time comes from DConstants.
			PhaseMonitor pm = new PhaseMonitor(monitor, DiagramPreferenceAdapter.getInstance().getPhaseTimeout(),
					DConstants.phaseTimeoutGraceTime);
			try
			{
				pm.start();
				for (DPhase<?, ?> phase : phases)
				{
					monitor.checkCanceled();
					// The builder's typing ensures each phase accepts the previous phase's output.
					input = ((DPhase<Object, Object>) phase).run(input, monitor);
					pm.signal();
				}
				return (GO) input;
			}
			finally
			{
				pm.finish();
				// Clears an interrupt left pending on the worker thread.
				Thread.interrupted(); // just clear the interrupted flag (safety measure)
			}
		}
		catch (final DCanceledException | ThreadDeath ex)
		{
			// A user cancel is checked before a timeout. If neither flag is set, the generic
			// failure is reported.
			if (monitor.isCanceled())
			{
				monitor.report(DGeneratorMessages.CANCELED_MESSAGE);
			}
			else if (monitor.isTimedOut())
			{
				// we got this exception because of timeout
				DVTLogger.INSTANCE.logInfo("Failed to layout diagram due to timeout!");

				String cancelReason = monitor.getCancelReason();
				monitor.report(DGeneratorMessages.TIMEOUT_MESSAGE + (cancelReason == null ? "" : "\n" + cancelReason));
			}
			else
			{
				DVTLogger.INSTANCE.logInfo("Failed to layout diagram due to unknown cancel reasons!");

				monitor.report(DGeneratorMessages.FAILED_MESSAGE);
			}
		}
		catch (final DAggregateException ex)
		{
			DVTLogger.INSTANCE.logError(ex);
			for (Throwable child : ex.getExceptions())
			{
				DVTLogger.INSTANCE.logError(child);
			}

			String cancelReason = monitor.getCancelReason();
			monitor.report(DGeneratorMessages.FAILED_MESSAGE + (cancelReason == null ? "" : "\n" + cancelReason));
		}
		catch (final DMessageException ex)
		{
			monitor.report(ex.getMessage());
		}
		catch (final Throwable tr)
		{
			DVTLogger.INSTANCE.logError(tr);
			monitor.report(DGeneratorMessages.FAILED_MESSAGE);
		}
		finally
		{
			Thread.interrupted(); // safety measure
			monitor.done();
		}
		// Every failure path reaches here after reporting, so callers must treat null as failure.
		return null;
	}
}
