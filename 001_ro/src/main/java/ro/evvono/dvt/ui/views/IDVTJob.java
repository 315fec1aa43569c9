/*
 * Declares one query a job answers to report whether it has finished.
 */
package ro.evvono.dvt.ui.views;

public interface IDVTJob {
	public boolean isDone();
}
