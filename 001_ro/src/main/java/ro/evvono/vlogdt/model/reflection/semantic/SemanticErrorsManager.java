/*
 * Singleton that reports semantic problems: after a report it refreshes the semantic and syntax
 * problem views and, when the project uses no global precompile, saves problems to file; after a
 * clear it resets the semantic view.
 */
package ro.evvono.vlogdt.model.reflection.semantic;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;

/**
 * Manager used to gather the semantic errors and report them
 */
public class SemanticErrorsManager extends SemanticErrorsManagerCommon {

	/**
	 * Volatile so that the double-checked locking in getInstance never publishes a partly built
	 * instance to another thread.
	 */
	private static volatile SemanticErrorsManager fInstance = null;
	private static final Object fSyncInstance = new Object();

	public static SemanticErrorsManager getInstance() {
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				if (fInstance == null) {
					fInstance = new SemanticErrorsManager();
				}
			}

		}
		return fInstance;

	}
	
	/**
	 * Each construction registers a new semantic-category updater, so instances made outside
	 * getInstance register again.
	 */
	public SemanticErrorsManager() {
		DVTProblemsUiUpdaterRegistry.registerUpdater(new DVTProblemsUiUpdater(VlogProblemCategories.semanticCategory));
	}

	/**
	 * The semantic view is refreshed both before and after the optional save.
	 */
	@Override
	protected void afterReport(IProject project) {
		DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.semanticCategory.getId()).updateProject(project);

		// For any other precompile mode, problems are not saved here.
		if (BuildConfigManager.getPrecompileGlobalMode(project) == BuildConfigManagerCommon.PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE) {
			// if global db has NO global precompile mode, then save to file semantic problems
			DVTProblemManager.getInstance().save(project);
		}

		DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.semanticCategory.getId()).updateProject(project);
		
		// also cleanup syntactic problems here
		DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.syntaxCategory.getId()).updateProject(project);
		
	}

	/**
	 * Resets the semantic view rather than refreshing it; the syntax view is left untouched.
	 */
	@Override
	protected void afterClear(IProject project) {
		DVTProblemsUiUpdaterRegistry.getUpdater(VlogProblemCategories.semanticCategory.getId()).resetProject(project);
	}

	
	
}
