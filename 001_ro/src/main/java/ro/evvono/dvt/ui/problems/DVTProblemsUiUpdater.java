/*
 * Supplies a problem updater whose constructors and update, reset and remove methods do nothing,
 * together with a shared cap on markers per category.
 */
package ro.evvono.dvt.ui.problems;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.problems.DVTProblemCategory;

/**
 * The base class for problem updaters.
 */
public class DVTProblemsUiUpdater {
	
	/**
	 * The cap is 999 unless the environment variable reads "true" in any letter case, in which
	 * case it is Integer.MAX_VALUE; an unset variable yields false.
	 */
	public static final int MAX_MARKERS_PER_PROBLEM_CATEGORY = 
			new Boolean(System.getenv("DVT_DISABLE_MAX_MARKERS_PER_PROBLEM_CATEGORY")) ? Integer.MAX_VALUE : 999;

	public DVTProblemsUiUpdater() {
    }

    public DVTProblemsUiUpdater(DVTProblemCategory category) {
    }
    
    public void updateProject(IProject project) {
    }    
    
    public void resetProject(IProject project) {
    }
    
    public void updateFile(IFile file, boolean updateAstIfNeeded) {
    }

	public void removeProject(IProject project) {
	}
}
