package ro.evvono.dvt;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The selection of the program. There is no workbench to select in, so the selected resource is
 * the workspace's one project (the program's project), and it never changes.
 */
public class DVTSelectionManager {

	public IProject getLastSelectedProject() {
		// The workspace must hold at least one project. With several, the first in getProjects
		// order is taken.
		return ResourcesPlugin.getWorkspace().getRoot().getProjects()[0];
	}

	public IResource getLastSelectedResource() {
		return getLastSelectedProject();
	}

	public ISelection getLastSelection() {
		// A new selection on each call, always holding that one project.
		return new StructuredSelection(getLastSelectedResource());
	}

	/**
	 * The selection never changes, so listeners are not kept.
	 */
	public void addResourceSelectionChangeListener(IResourceSelectionChangeListener listener) {
	}
}
