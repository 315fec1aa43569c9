/*
 * Callback notified when the architecture definition has changed.
 */
package ro.evvono.vlogdt.linter.ui;

public interface IArchitectureChangedListener {
	public void architectureChanged();
}
