package ro.evvono.dvt.ui.problems;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.problems.DVTProblemCategory;

/**
 * Generic UI problems updater
 */
public class DVTProblemsUiUpdater {
		
	/**
	 * Any value other than case-insensitive "true" in the environment variable keeps the 999 cap
	 * per category.
	 */
	public static final int MAX_MARKERS_PER_CATEGORY = new Boolean(System.getenv("DVT_DISABLE_MAX_MARKERS_PER_PROBLEM_CATEGORY")) ? 
			Integer.MAX_VALUE : 999;
	
	/**
	 * All methods here do nothing; this is a no-op updater.
	 */
	public DVTProblemsUiUpdater() {
	}
	
	public DVTProblemsUiUpdater(DVTProblemCategory problems) {
	}

	public void updateProject(IProject project) {
	}

	public void removeProject(IProject project) {
	}

	public void updateFile(IFile file, boolean clear) {
	}

}
