package ro.evvono.dvt.ui.views.callhierarchy;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTJob;

/**
 * What the Call Hierarchy view asks its contributors for: the element of a history item in a
 * project, computed under a job.
 */
public class CallHierarchyViewInputConfigurator {

	private final IProject project;

	private final HistoryItem historyItem;

	private final IDVTJob job;

	/** True to show the calls grouped by package. */
	private final boolean packageMode;

	/**
	 * Every field is final and set only here, so one configurator describes one request of the
	 * view; a different request needs a new configurator.
	 */
	public CallHierarchyViewInputConfigurator(IProject project, HistoryItem historyItem, IDVTJob job,
			boolean packageMode) {
		this.project = project;
		this.historyItem = historyItem;
		this.job = job;
		this.packageMode = packageMode;
	}

	public IProject getProject() {
		return project;
	}

	public HistoryItem getHistoryItem() {
		return historyItem;
	}

	public IDVTJob getJob() {
		return job;
	}

	public boolean isPackageMode() {
		return packageMode;
	}
}
