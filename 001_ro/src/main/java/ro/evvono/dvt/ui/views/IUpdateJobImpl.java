package ro.evvono.dvt.ui.views;

public interface IUpdateJobImpl {
	public void schedule(UpdateJob updateJob);

	public void cancel(UpdateJob updateJob);

	/**
	 * Returns -1 by default, meaning no specific priority was given.
	 */
	public default int getPriority() {
		return -1;
	}
}
