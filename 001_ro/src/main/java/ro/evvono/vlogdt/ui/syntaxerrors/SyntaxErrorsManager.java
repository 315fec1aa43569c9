package ro.evvono.vlogdt.ui.syntaxerrors;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.vlogdt.model.problems.Bridge;
import ro.evvono.vlogdt.parser.VlogProblem;

/**
 * Keeps track of the syntax errors found by the reparser and reports them on the screen. It is a singleton and must be
 * accessed using {@link #getInstance()}.
 */
public class SyntaxErrorsManager extends SyntaxErrorsManagerCommon {
	// -------------------------------element-------------------------------

	private static SyntaxErrorsManager fInstance;

	// ------------------------------------------------------------------------

	/**
	 * Gets the single instance of SyntaxErrorsManager.
	 *
	 * @return single instance of SyntaxErrorsManager
	 */
	public static SyntaxErrorsManager getInstance() {
		// Lazily created on first call with no synchronization, so two threads racing here could
		// each construct an instance and register the updater twice.
		if (fInstance == null) {
			fInstance = new SyntaxErrorsManager();
		}
		return fInstance;
	}

	// ------------------------------------------------------------------------
	// constructor
	
	/**
	 * Instantiates a new syntax errors manager.
	 */
	private SyntaxErrorsManager() {
		// Registering in the constructor ties the syntax updater's registration to the single
		// instance; the updateProblemsUI overrides look it up by the same category id and would
		// get nothing without this.
		DVTProblemsUiUpdaterRegistry.registerUpdater(new DVTProblemsUiUpdater(VlogProblemCategories.syntaxCategory));
	}
	
	// ------------------------------------------------------------------------
	// public
	// ------------------------------------------------------------------------
	// implements SyntaxErrorsManagerCommon
	
	@Override
	public void updateProblemsUI(IProject pr, List<VlogProblem> unreportedErrors) {
		for (VlogProblem pb : unreportedErrors) {
			// Problems that were not reported during the reparse are bridged with their own file
			// name, not a canonical path, and always with the final flag true.
			DVTProblemManager.getInstance().reportProblem(Bridge.createProblem(pr, pb, pb.getFileName(), true));
		}
		// Refreshes the view once after all problems are reported, so the UI does not update per
		// problem.
		DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.syntaxCategory.getId()).updateProject(pr);
	}
	
	@Override
	public void updateProblemsUI(IFile f, int buildKind) {
		// A buildKind of 1 is passed on as the boolean flag; any other value counts as false.
		DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.syntaxCategory.getId())
				.updateFile(f, buildKind == 1);
	}
	
	@Override
	protected String getFilePath(IFile f) {
		// getLocation can be null for resources not on the local file system; those map to an
		// empty path.
		IPath loc = f.getLocation();
		if (loc == null) {
			return "";
		} else {
			return BaseUtils.toCanonicalPath(loc);
		}
	}
}
