package ro.evvono.dvt.ui.views.trace.connections;

import java.util.EnumSet;

import ro.evvono.dvt.ui.views.ViewKind;

public abstract class TraceConnectionsPortsViewCommon extends AbstractTraceConnectionsView {

	/**
	 * Names a class in ro.evvono.dvt.ui.views rather than this class, so renaming this class does
	 * not change the returned name.
	 */
	public static final String viewClassName = "ro.evvono.dvt.ui.views.TraceConnectionsPortsView";
	
	@Override
	public String getViewId() {
		return viewClassName;
	}
	
	/**
	 * NO_INFORMATION is the only kind. The set is static and shared by every instance.
	 */
	public static final EnumSet<ViewKind> viewKinds = EnumSet.of(
			ViewKind.NO_INFORMATION
	);
	
	/**
	 * Returns the shared static set, so a caller that changes it changes it for all instances.
	 */
	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return viewKinds;
	}
	
}
