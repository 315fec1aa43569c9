/*
 * Receives build status changes; STATUS_IDLE and STATUS_BUSY are the two defined states.
 */
package ro.evvono.dvt.model;

public interface IBuildStatusListener {

	public static final int STATUS_IDLE = 0;
	public static final int STATUS_BUSY = 1;

	void onStatusChanged(final int newState);

}
