/*
 * Listener notified of an event on a given thread.
 */
package ro.evvono.dvt.interpreter;

public interface IXThreadListener {
	public void onThreadEvent(XThread thread);
	
}
