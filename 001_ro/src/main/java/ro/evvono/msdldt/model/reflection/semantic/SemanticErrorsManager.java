/*
 * Single shared instance that forwards semantic errors to the problem manager: publishErrors
 * converts each error of every collection in the map through Bridge.from and adds it, then calls
 * updateProblems once for the project.
 */
package ro.evvono.msdldt.model.reflection.semantic;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.msdldt.model.problems.Bridge;

public class SemanticErrorsManager {
	private static SemanticErrorsManager instance;
	private static final Object lock = new Object();

	public static SemanticErrorsManager getInstance() {
		// The outer check skips locking once the instance exists; the inner check keeps two
		// threads that both saw null from each creating one.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new SemanticErrorsManager();
				}
			}
		}
		return instance;
	}

	public void publishErrors(IProject project, Map<String, Collection<RfSemanticError>> errorsMap, boolean isFinal) {
		// A null map returns early, without calling updateProblems.
		if (errorsMap == null)
			return;
		Iterator<Collection<RfSemanticError>> errors = errorsMap.values().iterator();
		while (errors.hasNext()) {

			Collection<RfSemanticError> errorschunk = errors.next();
			for (RfSemanticError error : errorschunk) {
				DVTProblemManager.getInstance().addProblem(Bridge.from(project.getProject(), error, isFinal));
			}
		}
		DVTProblemManager.getInstance().updateProblems(project);

	}

	public void clear(IProject project) {
	}
}
