package ro.evvono.vlogdt.model.reflection.semantic;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.vlogdt.model.problems.Bridge;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;

/**
 * Reports and clears semantic problems, then calls a subclass hook after each operation.
 */
public abstract class SemanticErrorsManagerCommon {


	/**
	 * Reports the list of semantic errors for the given project as problems,
	 * if the corresponding feature is enabled.
	 * 
	 * @param project the project the errors belong to.
	 * @param errors the list of errors to report.
	 * @param isSourceWritable set it to true if the file is local in workspace and you can write to it.
	 */
	@SuppressWarnings("unchecked")
	public void reportSemanticErrors(final IProject project,
			               		     final List<RfSemanticError> errors,
			                  		 final boolean isSourceWritable) {
		// check if feature is disabled
		DVTPlugin instance = DVTPlugin.getInstance();
		// When the feature is disabled this returns before afterReport, so the hook runs only for
		// reports that go ahead.
		if (!instance.getSplash().isFeatureEnabled(project.getProject(), "F7376")) return;

		// Sorting happens only in test mode, to give a repeatable problem order; it reorders the
		// caller's list in place.
		if (TestHelper.isTestMode() && errors != null) {
			// sort 
			Collections.sort(errors);
		}
		
		// A null list adds no problems, but afterReport is still called.
		if (errors != null) {
			for (final Iterator it = errors.iterator(); it.hasNext();) {
				final RfSemanticError error = (RfSemanticError)it.next();
				DVTProblemManager.getInstance().addProblem(
						Bridge.createProblem(project.getProject(), error, null, isSourceWritable));			
			}
		}
		
		afterReport(project);
	}
	
	/**
	 * Clearing is not gated by the feature check, and afterClear always runs afterwards.
	 */
	public void clearSemanticProblems(IProject project) {
		DVTProblemManager.getInstance().clearProblems(
				project,
				VlogProblemCategories.semanticCategory);
		afterClear(project);
	}
	
	/**
	 * Template method that performs the necessary task after the problems are created in the problems manager.
	 * @param project the project the problems were reported for
	 */
	protected abstract void afterReport(IProject project);
	
	/**
	 * Template method that performs the necessary task after the problems are cleared in the problems manager.
	 * @param project the project the problems were cleared for
	 */
	protected abstract void afterClear(IProject project);

}
