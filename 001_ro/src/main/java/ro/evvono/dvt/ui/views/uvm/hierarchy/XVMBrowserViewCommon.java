/*
 * Gives the component hierarchy browser views a fixed view id and a static set of view kinds, both
 * returned by the two overrides.
 */
package ro.evvono.dvt.ui.views.uvm.hierarchy;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

public abstract class XVMBrowserViewCommon extends AbstractFilteredView {
	
	/**
	 * Names a class in ro.evvono.dvt.ui.views rather than this class.
	 */
	public static final String viewClassName = "ro.evvono.dvt.ui.views.UVMComponentsHierarchyView";

	@Override
	public String getViewId() {
		return viewClassName;
	}
	
	public static final EnumSet<ViewKind> viewKinds = EnumSet.of(
			ViewKind.PROJECT_INFORMATION, 
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
			ViewKind.CAN_HANDLE_GUI_FILTERS
		);

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return viewKinds;
	}
}
