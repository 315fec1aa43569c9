/*
 * Feeds the semantic errors from a reparse into the shared problem manager and refreshes the
 * problem views for a project. The enum's single instance registers a UI updater for the semantic
 * category while the enum is initialised, so the later getUpdater lookups for that category find
 * it. reparsed reports every error, refreshes the semantic view, saves, and then refreshes both
 * the semantic and syntax views. clean drops the project's semantic problems and resets that view.
 */
package ro.evvono.pssdt.model.reflection.semantic;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.PSSProblemCategories;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.pssdt.model.problems.Bridge;

public enum SemanticErrorsManager
{
	INSTANCE;

	public static SemanticErrorsManager getInstance()
	{
		return INSTANCE;
	}

	private SemanticErrorsManager()
	{
		DVTProblemsUiUpdaterRegistry.registerUpdater(new DVTProblemsUiUpdater(PSSProblemCategories.pssSemanticCategory));
	}

	public void reparsed(IProject project, Map<String, Collection<RfSemanticError>> semanticErrors, boolean toConsole)
	{
		// When this feature is off for the project, nothing is reported, saved or refreshed.
		if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project.getProject(), "F707373"))
			return;

		if (semanticErrors != null) {
			// Map keys are ignored, and null or empty collections are skipped.
			for (Collection<RfSemanticError> errors : semanticErrors.values()) {
				if (errors != null && !errors.isEmpty()) {
					for (RfSemanticError error : errors)
						DVTProblemManager.getInstance().reportProblem(Bridge.from(project.getProject(), error, toConsole));
				}
			}
		}

		DVTProblemsUiUpdaterRegistry.getUpdater(PSSProblemCategories.pssSemanticCategory.getId()).updateProject(project);

		DVTProblemManager.getInstance().save(project);

		// The semantic view is refreshed again after the save, and this time the syntax view is
		// refreshed too.
		DVTProblemsUiUpdaterRegistry.getUpdater(PSSProblemCategories.pssSemanticCategory.getId()).updateProject(project);
		DVTProblemsUiUpdaterRegistry.getUpdater(PSSProblemCategories.pssSyntaxCategory.getId()).updateProject(project);
	}

	public void clean(IProject project)
	{
		DVTProblemManager.getInstance().removeProblemsWithCategory(project, PSSProblemCategories.pssSemanticCategory);
		DVTProblemsUiUpdaterRegistry.getUpdater(PSSProblemCategories.pssSemanticCategory.getId()).resetProject(project);
	}
}
