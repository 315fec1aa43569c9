package ro.evvono.dvt.ui.views;

public interface IUpdateJobImpl {
	public default void schedule(UpdateJob updateJob) {
		updateJob.schedule();
	}

	public default void cancel(UpdateJob updateJob) {
		updateJob.cancel();
	}

	/**
	 * The part of an update that computes the view's content, run first by the update job.
	 */
	public void updateNonGuiPart(UpdateJob updateJob);

	/**
	 * The part of an update that shows the content computed by updateNonGuiPart.
	 */
	public void updateGuiPart(UpdateJob updateJob);

	/**
	 * Returns -1 by default, meaning no specific priority was given.
	 */
	public default int getPriority() {
		return -1;
	}
}
