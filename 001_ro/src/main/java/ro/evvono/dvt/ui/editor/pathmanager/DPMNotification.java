package ro.evvono.dvt.ui.editor.pathmanager;

import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;

/**
 * Tells the listeners of the design path manager that the design path of an editor changed.
 */
public class DPMNotification {

	public enum DPMNotificationKind {
		/** The path changed as the cursor moved. */
		UPDATE,
		/** The path was set from elsewhere: listeners update even if they would skip the change. */
		FORCE_UPDATE
	}

	private final IDVTBreadcrumbTextHost fHost;
	private final DPMNotificationKind fKind;

	/**
	 * Neither argument is checked, so a notification may carry a null host or kind.
	 */
	public DPMNotification(IDVTBreadcrumbTextHost host, DPMNotificationKind kind) {
		fHost = host;
		fKind = kind;
	}

	public IDVTBreadcrumbTextHost getHost() {
		return fHost;
	}

	public DPMNotificationKind getKind() {
		return fKind;
	}
}
