/*
 * Connects view and diagram selection events to InspectViewManager and turns the manager's
 * requests into runs of the shared TriggerInspectUpdateJob. Each update cancels the job,
 * overwrites its trigger and selection, and schedules it with a monitor whose cancellation follows
 * the caller's shouldStop. Tree selections produce no item, so SELECTION_IN_TREE always ends
 * cancelled. Setting the DISABLE_INSPECT_VIEW environment variable to true turns scheduling off.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbenchPart;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.main.BatchProgressMonitor;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

/**
 * Updates the inspect view when the selection changes in a view, a diagram or
 * an editor.
 */
public class InspectViewSelectionListener extends InspectViewSelectionListenerCommon {

	private static InspectViewSelectionListener instance;
	private static final Object lock = new Object();

	/**
	 * The instance is created on the first call that finds none.
	 */
	public static InspectViewSelectionListener getInstance() {
		if (InspectViewSelectionListener.instance == null) {
			synchronized (InspectViewSelectionListener.lock) {
				InspectViewSelectionListener.instance = new InspectViewSelectionListener();
			}
		}
		return InspectViewSelectionListener.instance;
	}

	protected void scheduleUpdate(Trigger trigger, Object selection, BooleanSupplier shouldStop) {
		if (isDisabled()) {
			return;
		}

		// Cancelling first lets the new trigger and selection replace a pending run instead of
		// adding a second one.
		triggerJob.cancel();
		triggerJob.setTrigger(trigger);
		triggerJob.setSelection(selection);

		// The job's cancellation checks read the caller's shouldStop through this monitor.
		BatchProgressMonitor monitor = new BatchProgressMonitor() {
			@Override
			public boolean isCanceled() {
				return shouldStop.getAsBoolean();
			}
		};
		triggerJob.schedule(monitor);
	}

	/**
	 * Registers this listener with diagram editors, lazy views and filtered
	 * views.
	 */
	public void registerListeners() {
		DDiagramEditor.addGlobalSelectionListener(this);
		DVTLazyView.addSelectionListener(this);
		AbstractFilteredView.registerSelectionListener(this);
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// unused
	}

	@Override
	protected boolean isEnabled() {
		return true;
	}

	@Override
	protected boolean isDisabled() {
		// parseBoolean accepts only "true", in any letter case, so any other value, including an
		// empty one, leaves the view enabled.
		String disabled = System.getenv("DISABLE_INSPECT_VIEW");
		if (disabled == null) {
			return false;
		}

		return Boolean.parseBoolean(disabled);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Selection events go through the manager's thread rather than straight to the job.
		InspectViewManager.INSTANCE.scheduleUpdateFromViewOrDiagram(event);
	}

	public void selectionInEditor(ISelection selection, BooleanSupplier shouldStop) {
		scheduleUpdate(Trigger.SELECTION_IN_EDITOR, selection, shouldStop);
	}

	@Override
	protected HistoryItem computeTreeSelection(Object selection, IProgressMonitor monitor) {
		return null;
	}
}
