/*
 * Callback that runs one iteration of a loop.
 */
package ro.evvono.dvt.interpreter;

public interface IXLoopAction {
	public void runIteration();
}
