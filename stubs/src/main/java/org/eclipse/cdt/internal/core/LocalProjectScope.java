package org.eclipse.cdt.internal.core;

import java.io.File;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for Eclipse CDT's LocalProjectScope (org.eclipse.cdt.core, not on Maven Central): the
 * preferences CDT keeps for a project, in the files "&lt;project&gt;/.settings/org.eclipse.cdt*.prefs".
 */
public class LocalProjectScope {

	/**
	 * Deletes CDT's preference files of the project at the workspace path.
	 *
	 * @param projectPath
	 *            workspace path of the project, "/name"
	 * @param qualifier
	 *            null for all of CDT's preferences, else those of one plug-in
	 */
	public static void deletePreferences(IPath projectPath, String qualifier) {
		IPath location = projectLocation(projectPath);
		if (location == null) {
			return;
		}
		File[] files = new File(location.toFile(), ".settings").listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (name.endsWith(".prefs") && (qualifier == null ? name.startsWith("org.eclipse.cdt") : name.equals(qualifier + ".prefs"))) {
				file.delete();
			}
		}
	}

	private static IPath projectLocation(IPath projectPath) {
		if (projectPath == null || projectPath.segmentCount() == 0) {
			return null;
		}
		org.eclipse.cdt.core.model.ICProject cproject = org.eclipse.cdt.internal.core.model.CModelManager.getDefault()
				.getCProject(projectPath.segment(0));
		return cproject == null ? null : cproject.getProject().getLocation();
	}
}
