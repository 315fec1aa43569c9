package ro.evvono.dvt.ui.problems;

import java.util.HashMap;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IProject;

/**
 * Generic handler command for reapplying the waivers; keeps the reapply
 * status of each project.
 */
public abstract class ReapplyWaiversHandlerCommon extends AbstractHandler {
	
	/**
	 * ENABLED is never stored; it is represented by the project being absent from the map.
	 */
	public static enum ReapplyWaiversEnableStatus {
		ENABLED, DISABLED_WAIVERS_REAPPLYING, DISABLED_FULL_BUILD, DISABLED_INCREMENTAL_BUILD
	};
	
	/**
	 * Static, unsynchronized and keyed by project; entries are removed only when ENABLED is set.
	 */
	private static HashMap<IProject, ReapplyWaiversEnableStatus> statusByProject = new HashMap<>();

	public static void setReapplyStatus(IProject project, ReapplyWaiversEnableStatus ensableStatus) {
		if(ensableStatus == ReapplyWaiversEnableStatus.ENABLED) {
			statusByProject.remove(project);
		} else {
			statusByProject.put(project, ensableStatus);
		}
	}

	public static ReapplyWaiversEnableStatus getReapplyStatus(IProject project) {
		// Returns null for projects that are enabled or never set, not ENABLED.
		return statusByProject.get(project);
	}

}
