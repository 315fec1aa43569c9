package ro.evvono.dvt.debug.core.launching;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Holder for a debug initialization hook whose initialize call has no effect.
 */
public class DebugLaunchUtils {
	public static void initialize(){
		
	}

	/**
	 * Shows the debug perspective in the active workbench window; with no window open (the
	 * headless program has none) nothing changes.
	 */
	public static void switchToDebugPerspective() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			return;
		}
		try {
			workbench.showPerspective(IDVTConstants.DebugPerspectiveId, window);
		} catch (WorkbenchException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
