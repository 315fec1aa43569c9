/*
 * Exposes an event's time and value and lets callers fire it.
 */
package ro.evvono.dvt.ui.waveviewer;

public interface TimeEvent {

	public long getTime();

	public String getValue();

	public void fire();
}
