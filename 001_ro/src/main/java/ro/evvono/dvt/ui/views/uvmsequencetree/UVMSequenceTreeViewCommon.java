/*
 * Gives sequence tree views a fixed view id and a static set of view kinds, returned unchanged by
 * getViewId and getViewKinds.
 */
package ro.evvono.dvt.ui.views.uvmsequencetree;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.ViewKind;

public abstract class UVMSequenceTreeViewCommon extends AbstractFilteredView {

	/**
	 * Names a class in ro.evvono.dvt.ui.views, not this class.
	 */
	public static final String viewClassName = "ro.evvono.dvt.ui.views.UVMSequenceTreeView";

	@Override
	public String getViewId() {
		return viewClassName;
	}
	
	/**
	 * This is the only set in these files that holds both FIXED_ELEMENT_INFORMATION and
	 * PROJECT_INFORMATION.
	 */
	public static final EnumSet<ViewKind> viewKinds = EnumSet.of(
			ViewKind.FIXED_ELEMENT_INFORMATION, 
			ViewKind.PROJECT_INFORMATION, 
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
			ViewKind.CAN_HANDLE_GUI_FILTERS
		);

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return viewKinds;
	}
	
}
