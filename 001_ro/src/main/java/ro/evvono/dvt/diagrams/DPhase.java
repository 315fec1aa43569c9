package ro.evvono.dvt.diagrams;

import ro.evvono.dvt.diagrams.exceptions.DCanceledException;

/**
 * Each individual part of a generator
 *
 * @param <PI> phase's input
 * @param <PO> phase's output
 */
@FunctionalInterface
public interface DPhase<PI,PO>
{
	/**
	 * May throw DCanceledException when the monitor reports cancel or timeout.
	 */
	PO run(PI input, DProgressMonitor monitor) throws DCanceledException;
}
