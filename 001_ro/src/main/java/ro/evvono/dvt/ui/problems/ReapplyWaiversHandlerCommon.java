package ro.evvono.dvt.ui.problems;

import java.util.HashMap;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IProject;

/**
 * Maintains flags to enable/disable the "reapply waivers" functionality.
 *
 */
public abstract class ReapplyWaiversHandlerCommon extends AbstractHandler {

	/**
	 * Determines whether reapply waivers can be done or not and also gives the reason in case that reapply waivers
	 * cannot be done.
	 */
	public enum ReapplyWaiversEnableStatus {
		ENABLED,
		DISABLED_WAIVERS_REAPPLYING,
		DISABLED_FULL_BUILD,
		DISABLED_INCREMENTAL_BUILD
	}
	
	/**
	 * A project absent from the map counts as enabled; callers get null rather than ENABLED for
	 * it. The map is a plain HashMap with no synchronization.
	 */
	private static HashMap<IProject, ReapplyWaiversEnableStatus> statusByProject = new HashMap<>();
	
	/**
	 * Modifies the enable status for the "reapply waivers" command corresponding to a project.
	 */
	public static void setEnableStatus(IProject project, ReapplyWaiversEnableStatus statusToSet) {
		// ENABLED is never stored, so the map holds only projects that are currently disabled.
		if (statusToSet == ReapplyWaiversEnableStatus.ENABLED) {
			statusByProject.remove(project);
		} else {
			statusByProject.put(project, statusToSet);
		}
	}
	
	/**
	 * Retrieves the enable status for the "reapply waivers" command corresponding to a project.
	 */
	public static ReapplyWaiversEnableStatus getEnableStatus(IProject project) {
		// Returns null for enabled or unknown projects, never ENABLED.
		return statusByProject.get(project);
	}
	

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
