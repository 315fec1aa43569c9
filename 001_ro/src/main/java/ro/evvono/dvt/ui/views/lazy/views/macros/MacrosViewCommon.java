/*
 * Shared base for the macros view. It holds the view's identity, namely its ID and the kinds of
 * events it handles, together with the data container the project is read from and the active
 * flag. The tree hooks do nothing, and the search port and member names are null.
 */
package ro.evvono.dvt.ui.views.lazy.views.macros;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

public abstract class MacrosViewCommon extends DVTLazyView {

	/** standard view ID */
	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.MacrosView"; //$NON-NLS-1$

	/**
	 * the kinds of views to which this class corresponds
	 */
	public static final EnumSet<ViewKind> VIEW_KINDS = EnumSet.of(ViewKind.PROJECT_INFORMATION,
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
			ViewKind.CAN_HANDLE_RESOURCE_SELECTION_CHANGED,
			ViewKind.CAN_HANDLE_GUI_FILTERS);

	/** the data container */
	protected ViewDataContainer dataContainer;

	/** the flag denoting that the view is active */
	protected boolean active;

	@Override
	public String getViewId() {
		return VIEW_ID;
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		// Every caller gets the same static set, so a change made to it is seen by every instance.
		return VIEW_KINDS;
	}

	@Override
	public void setDataContainer(ViewDataContainer newDataContainer) {
		// A null argument is ignored and the previous container is kept, so once a container is
		// set it cannot be cleared through this method.
		if (newDataContainer == null)
			return;
		dataContainer = newDataContainer;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return dataContainer;
	}

	@Override
	public IProject getProject() {
		// Null when no container is set or the container has no project.
		if (dataContainer != null && dataContainer.getProject() != null)
			return dataContainer.getProject();
		return null;
	}

	@Override
	public void setActive(boolean isActive) {
		this.active = isActive;
	}

	@Override
	public boolean isActive() {

		return active;
	}

	public void refreshTree() {
	}

	public boolean hasPendingUpdates() {
		// Always false, so no pending update is reported.
		return false;
	}

	public void setTreeIterator(AbstractTreeIterator newIterator) {
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper element) {
		return null;
	}

}
