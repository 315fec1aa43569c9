package ro.evvono.edt.model.reflection.semantic;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.edt.base.model.problems.Bridge;
import ro.evvono.edt.base.model.reflection.semantic.ISemanticErrorsManager;
import ro.evvono.edt.base.model.reflection.semantic.RfSemanticError;

/** E IMPLEMENTATION OF THE ISemanticErrorsManager
 * 
 *
 */
public class SemanticErrorsManager implements ISemanticErrorsManager {

	/**
	 * @return the instance of SemanticErrorsManager singleton
	 */
	public static SemanticErrorsManager getInstance() {
		// Double-checked locking: the unsynchronized read avoids taking the lock once the instance
		// exists; the second check inside the lock stops two threads from each creating one.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new SemanticErrorsManager();
				}
			}
		}
		return instance;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.edt.base.model.reflection.semantic.ISemanticErrorsManager#reparsed(org.eclipse.core.resources.IProject, java.util.Map, boolean)
	 */
	@Override
	public void reparsed(IProject project,
			Map<String, Collection<RfSemanticError>> semanticErrors, boolean  forAll) {

		//check if the error must be added
		if(!DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled(project.getProject(), "F65" )) {
			// When feature "F65" is disabled for the project, nothing is added or committed, so
			// earlier problems stay as they are.
			return ;
		}
		
		if(semanticErrors == null) {
			// A null map is ignored without committing; an empty map still reaches the commit
			// below.
			return ;
		}
		
		
		for(Map.Entry<String, Collection<RfSemanticError>> file : semanticErrors.entrySet()) {
			Collection<RfSemanticError> fileErrors = file.getValue();
			if(!forAll) {
				// an incremental build's errors of the file replace those published for it
				DVTProblemManager.getInstance().clearProblems(project, EProblemCategories.eSemanticCategory, Utils.normalizePath(file.getKey()));
			}
			
			//add the new errors
			for(RfSemanticError rfSpeligError : fileErrors) {
				// Each error becomes one problem; forAll is passed through unchanged for every
				// error in every file.
				DVTProblemManager.getInstance().addProblem(Bridge.fromSemanticError(project.getProject(), rfSpeligError,forAll, false));
			}
		}
		
		// Commits once after all files are added, and only when the feature check and null check
		// passed.
		DVTProblemManager.getInstance().commitProblems(project);
	}



	/* (non-Javadoc)
	 * @see ro.evvono.edt.base.model.reflection.semantic.ISemanticErrorsManager#clean(org.eclipse.core.resources.IProject)
	 */
	@Override
	public void clean(IProject project) {
		//erase all the error markers
		DVTProblemManager.getInstance().removeProblems(project,  EProblemCategories.eSemanticCategory);
	}

	private static final Object lock = new Object();

	/**
	 * Volatile so that other threads see a fully built instance through the unsynchronized first
	 * check.
	 */
	private static volatile SemanticErrorsManager instance;

}
