/*
 * Holds the state shared by types views: the fixed view id, the set of view kinds it reports, the
 * ViewDataContainer that supplies the project, and an active flag set through setActive.
 * Subclasses supply the tree behaviour.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import java.util.EnumSet;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

public abstract class TypesViewCommon extends DVTLazyView {

	public static final String TYPES_VIEW_ID = "ro.evvono.dvt.ui.views.TypesView";

	public static final EnumSet<ViewKind> VIEW_KINDS = EnumSet.of(ViewKind.PROJECT_INFORMATION, ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, ViewKind.CAN_HANDLE_RESOURCE_SELECTION_CHANGED, ViewKind.CAN_HANDLE_GUI_FILTERS);

	protected ViewDataContainer dataContainer;
	
	protected boolean active;
	
	@Override
	public String getViewId() {
		return TYPES_VIEW_ID;
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return VIEW_KINDS;
	}

	@Override
	public void setDataContainer(ViewDataContainer newContainer) {
		// A null container is ignored, so the previously set container and its project stay in
		// place.
		if(newContainer == null)
		{
			return;
		}
		dataContainer = newContainer;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return dataContainer;
	}

	@Override
	public IProject getProject() {
		// Returns null until a container that has a project has been set.
		if(dataContainer == null || dataContainer.getProject() == null)
		{
			return null;
		}
		
		return dataContainer.getProject();
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
		
	}
	
	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public boolean isFiltered() {
		return false;
	}

}
