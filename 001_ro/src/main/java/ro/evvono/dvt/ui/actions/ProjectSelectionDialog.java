package ro.evvono.dvt.ui.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Asks for the project to work on when none is selected. The headless program has nobody to ask:
 * the choice is made only when the workspace has exactly one open project.
 */
public class ProjectSelectionDialog {

	private ProjectSelectionDialog() {
	}

	/**
	 * @return the only open project of the workspace, or null when there is none or more than one
	 */
	public static IProject selectProject() {
		IProject selected = null;
		// Closed projects are skipped and never count.
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (!project.isOpen()) {
				continue;
			}
			// A second open project makes the choice ambiguous, so the method stops at once.
			if (selected != null) {
				return null;
			}
			selected = project;
		}
		return selected;
	}
}
