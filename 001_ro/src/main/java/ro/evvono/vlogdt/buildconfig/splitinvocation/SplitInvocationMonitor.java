/*
 * Exposes a shared AtomicBoolean as the split run's cancellation check; setting the flag elsewhere
 * makes isCancelled return true.
 */
package ro.evvono.vlogdt.buildconfig.splitinvocation;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplitInvocationMonitor extends SplitInvocationMonitorCommon {

	private AtomicBoolean cancelled;
	
	public SplitInvocationMonitor(AtomicBoolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public boolean isCancelled() {
		return cancelled.get();
	}

}
