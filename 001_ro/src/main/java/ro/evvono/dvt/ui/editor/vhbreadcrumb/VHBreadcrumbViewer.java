package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbViewer;

/**
 * The verification hierarchy breadcrumb viewer.
 */
public class VHBreadcrumbViewer extends ThickBreadcrumbViewer {

	/**
	 * Set while an interpreter debug session runs; shared by all VH breadcrumbs.
	 */
	private static volatile boolean debugActive;

	/**
	 * The field is volatile, so a change made on one thread is seen by breadcrumbs on all others.
	 */
	public static void setDebugActive(boolean active) {
		debugActive = active;
	}

	public static boolean isDebugActive() {
		return debugActive;
	}
}
