/*
 * Callback invoked just before a report update takes place.
 */
package ro.evvono.vlogdt.linter.ui;

public interface IBeforeReportUpdateListener {
	public void beforeReportUpdate();
}
