/*
 * Callback notified after the preferences have changed.
 */
package ro.evvono.vlogdt.linter.ui;

public interface IPreferencesChangedListener {
	public void preferencesChanged();
}
