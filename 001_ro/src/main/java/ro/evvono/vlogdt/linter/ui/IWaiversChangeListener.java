/*
 * Callback for waiver changes, passing the caller's regenerate flag.
 */
package ro.evvono.vlogdt.linter.ui;

public interface IWaiversChangeListener {
	public void waiversChanged(boolean regenerate);
}
