package ro.evvono.dvt.ui.views.lazy.tree;

import org.eclipse.core.resources.IProject;

/**
 * An elaboration tree model trimmed at a path: only the hierarchy below the root path is shown.
 */
public abstract class LazyELTrimModel implements IELModel {

	private TreePath rootPath;

	private final IProject project;

	protected LazyELTrimModel(TreePath rootPath, IProject project) {
		this.rootPath = rootPath;
		this.project = project;
	}

	public TreePath getRootPath() {
		return rootPath;
	}

	/**
	 * Retargets the model at another top path; the cached counts of the old top are dropped.
	 */
	public void setTopPath(TreePath topPath) {
		this.rootPath = topPath;
		// Cleared after the root path is moved, so nothing cached for the old top survives the
		// switch.
		clearCache();
	}

	/**
	 * The path the hierarchy is trimmed at, which is the root path of the model.
	 */
	public TreePath getTrimPath() {
		// Reads the same field as getRootPath(), so setTopPath() also moves the trim path.
		return rootPath;
	}

	public IProject getProject() {
		return project;
	}
}
