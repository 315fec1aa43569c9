package ro.evvono.dvt.model.problems;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTPredefinedWaivers {
	
	private static final String SPECMAN_PATH_ENV = "DVT_SPECMAN_PATH";
	private static final String DISABLE_WAIVERS_ENV = "DVT_DISABLE_PREDEFINED_WAIVERS";
	
	/**
	 * Builds and returns a list of predefined waivers that are defined using environment variables.
	 * 
	 * @param project
	 *            the project which will apply these waivers
	 * @return the list of waivers that are defined through environment variables
	 */
	public static List<DVTProblemWaiver> getPredefinedWaivers(IProject project) {
		// Setting the variable to "true", in any letter case, turns off every predefined waiver;
		// an unset or other value leaves them on.
		if (Boolean.parseBoolean(System.getenv(DISABLE_WAIVERS_ENV))) {
			return Collections.emptyList();
		}
		
		List<DVTProblemWaiver> waivers = new ArrayList<DVTProblemWaiver>();
		try {
			// Only projects with this nature get the path waivers; others get an empty, modifiable
			// list.
			if (!project.hasNature("ro.evvono.edt.enature")) {
				return waivers;
			}
			
			// check DVT_SPECMAN_PATH
			String paths = BuildConfigManager.getEnvVarByPolicy(project, SPECMAN_PATH_ENV,
					BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.FIRST_INVOCATION);
			if (paths == null) {
				return waivers;
			}
			// One waiver is made per path entry; empty entries are skipped and give no waiver.
			String[] pathsArray = paths.split(File.pathSeparator);
			for (int i = 0; i < pathsArray.length; i++) {
				String path = pathsArray[i];
				if (path.isEmpty()) {
					continue;
				}
				DVTProblemWaiver waiver = new DVTProblemWaiver();
				waiver.setDescription("[PREDEFINED] " + SPECMAN_PATH_ENV + " #" + (i + 1) + " Disable all problems reported inside " + path);
				waiver.setSeverity(Severity.DISABLED);
				// The trailing wildcard matches every file under the path prefix, so a path of
				// "/a" also matches "/ab".
				String nameCondition = path + "*";
				waiver.setMatcher(DVTProblemMatcher.create().withPathPattern(nameCondition));
				waivers.add(waiver);
			}
		} catch (Exception e) {
			// Any failure, such as a nature check on a closed project, is logged and the waivers
			// collected so far are returned.
			DVTLogger.INSTANCE.logError(e);
		}
		
		return waivers;
	}
}
