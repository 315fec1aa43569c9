/*
 * Holds the attribute keys under which a DVTProblem stores its file name and line number, and
 * checks whether the file name is missing.
 */
package ro.evvono.dvt.ui.problems;

import ro.evvono.dvt.model.problems.DVTProblem;

/**
 * Attribute keys for the file resources attached to DVTProblems
 */
public class DVTProblemsResourcesAdapter {
	static public final String LINE_NUMBER_ATTRIBUTE = "ro.evvono.dvt.line_number";

	static public final String FILE_NAME_ATTRIBUTE = "ro.evvono.dvt.file_name";

	public static boolean lacksFileName(DVTProblem problem) {
		if (problem.getAttribute(FILE_NAME_ATTRIBUTE) == null) {
			return true;
		}
		return false;
	}
}
