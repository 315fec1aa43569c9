/*
 * Listener called once when a run finishes.
 */
package ro.evvono.dvt.interpreter;

public interface IXTerminateListener {
	public void finishRun();
}
