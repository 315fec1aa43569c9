/*
 * Holds one shared queue of Eclipse launches, reached through getInstance. Callers add launches,
 * peek at the oldest, clear the queue, or ask whether any launch is still running.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.eclipse.debug.core.ILaunch;

public class DVTRunLaunchCache {
	private static DVTRunLaunchCache instance;
	private static final Object instanceLock = new Object();
	private Queue<ILaunch> launches = new ConcurrentLinkedDeque<ILaunch>(
			new ArrayList<ILaunch>(1));

	private DVTRunLaunchCache() {
	}

	public static DVTRunLaunchCache getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				instance = new DVTRunLaunchCache();
			}
		}
		return instance;
	}

	public Queue<ILaunch> getLaunches() {
		return launches;
	}

	public void addLaunch(ILaunch launch) {
		// A null launch is dropped, so the queue never holds null and hasActiveLaunch can call
		// methods on each element.
		if (launch == null)
			return;
		launches.add(launch);
	}

	public ILaunch peekLaunch() {
		return launches.peek();
	}

	public void clearLaunches() {
		launches.clear();
	}

	/**
	 * Returns true at the first launch that is not terminated and whose debug target exists and is
	 * not terminated. A launch with no debug target counts as inactive.
	 */
	public boolean hasActiveLaunch() {
		if (launches == null || launches.isEmpty())
			return false;

		Iterator<ILaunch> iterator = launches.iterator();
		while (iterator.hasNext()) {
			ILaunch cL = iterator.next();
			if (!cL.isTerminated() && cL.getDebugTarget() != null
					&& !cL.getDebugTarget().isTerminated()) {
				return true;
			}
		}

		return false;
	}
}
