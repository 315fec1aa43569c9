/*
 * Gives trace connections views a fixed view id and a static set of view kinds, so every subclass
 * reports the same id string and kind set.
 */
package ro.evvono.dvt.ui.views.trace.connections;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.ViewKind;

public abstract class TraceConnectionsViewCommon extends AbstractTraceConnectionsView {
	
	/**
	 * Names a class in ro.evvono.dvt.ui.views, not this class.
	 */
	public static final String viewClassName = "ro.evvono.dvt.ui.views.TraceConnectionsView";
	
	@Override
	public String getViewId() {
		return viewClassName;
	}
	
	/**
	 * Built once when the class loads and returned as-is by getViewKinds, so all instances share
	 * this one set.
	 */
	public static final EnumSet<ViewKind> viewKinds = EnumSet.of(
			ViewKind.FIXED_ELEMENT_INFORMATION, 
			ViewKind.CAN_HANDLE_FULL_BUILD,
			ViewKind.CAN_HANDLE_CLEAN_BUILD
		);

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return viewKinds;
	}
	
}
