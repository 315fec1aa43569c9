/*
 * Callback notified when a report has been updated.
 */
package ro.evvono.vlogdt.linter.ui;

public interface IReportUpdateListener {
	public void reportUpdate();
}
