package ro.evvono.dvt.debug.core.intrp.model;

/**
 * Listener of an interpreter debug target, told to refresh its views once the target has been
 * created and its listeners are notified.
 */
public interface IIntrpDebugListener {

	/**
	 * Every listener must implement this method; only aboutToTerminate has a default.
	 */
	public void refreshViews();

	/** Told when the target is about to terminate; nothing to do by default. */
	public default void aboutToTerminate() {
	}
}
