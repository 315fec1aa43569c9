package ro.evvono.dvt;

/**
 * Told when the licence state changes, so the help books gated by it can be shown or hidden again.
 */
public interface IHelpTestChangeListener {

	/**
	 * Called on every feature state update, even when the licence state stays the same.
	 */
	void licenseChanged();
}
