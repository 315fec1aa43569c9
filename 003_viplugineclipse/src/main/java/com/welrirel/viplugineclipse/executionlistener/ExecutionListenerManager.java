package com.welrirel.viplugineclipse.executionlistener;

import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.viimplementation.util.VersionUtils;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Adds ExecutionListener if version is >= 3.1
 */
public class ExecutionListenerManager {

	/**
	 * add the ExecutionListener if version is >= 3.1
	 * 
	 * @param window
	 *            Current IWorkbenchWindow
	 */
	public static void enableExecutionListener(IWorkbenchWindow window) {
		// Enable and disable use the same version check, so a listener is only removed on
		// platforms where it could have been added.
		if (VersionUtils.isVersionHigherOrEqual("3.1.0")) {
			Activator.getDefault().debug("ExecutionListener activated!");
			ViExecutionListener.enable(window);
		}
	}

	/**
	 * remove the ExecutionListener
	 * 
	 * @param window
	 *            Current IWorkbenchWindow
	 */
	public static void disableExecutionListener(IWorkbenchWindow window) {
		// Same 3.1.0 threshold as enableExecutionListener; keep the two checks in step or disable
		// may skip a registered listener.
		if (VersionUtils.isVersionHigherOrEqual("3.1.0")) {
			Activator.getDefault().debug("ExecutionListener deactivated!");
			ViExecutionListener.disable(window);
		}
	}

}
