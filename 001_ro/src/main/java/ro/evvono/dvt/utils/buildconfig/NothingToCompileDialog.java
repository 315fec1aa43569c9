package ro.evvono.dvt.utils.buildconfig;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Warns that the build configuration of a project compiles no file. This program shows no dialog:
 * the warning goes to the log.
 */
public class NothingToCompileDialog {

	private NothingToCompileDialog() {
	}

	public static void openWarning(IProject project) {
		// A null project is logged with an empty name instead of failing.
		String name = project != null ? project.getName() : "";
		// Only logs, so it returns at once and never waits for the user.
		DVTLogger.INSTANCE.logError("Nothing to compile in project '" + name
				+ "': the build configuration compiles no file.");
	}
}
