/*
 * Passes the semantic errors of a reparse to the shared problem manager. Each error of every map
 * entry is converted through Bridge, carrying the project and the reset flag, and added. The
 * project's problems are then flushed once. clean does nothing, so no problems are removed here.
 */
package ro.evvono.slndt.model.reflection.semantic;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.edt.base.model.problems.Bridge;
import ro.evvono.edt.base.model.reflection.semantic.ISemanticErrorsManager;
import ro.evvono.edt.base.model.reflection.semantic.RfSemanticError;

public class SemanticErrorsManager implements ISemanticErrorsManager {

	private static SemanticErrorsManager instance = null;
	private static final Object LOCK = new Object();

	public static SemanticErrorsManager getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				instance = new SemanticErrorsManager();
			}
		}
		return instance;
	}

	@Override
	public void reparsed(IProject project, Map<String, Collection<RfSemanticError>> analisysResults, boolean reset) {
		// A null result map means nothing to report; returning early also skips the flush.
		if (analisysResults == null) {
			return;
		}

		for (Collection<RfSemanticError> errors : analisysResults.values()) {
			for (RfSemanticError error : errors) {
				DVTProblemManager.getInstance().addProblem(Bridge.fromSemanticError(project.getProject(), error, reset, false));
			}
		}
		// The flush runs once, after the errors of all entries have been added, not once per
		// error.
		DVTProblemManager.getInstance().flushProblems(project);
	}

	@Override
	public void clean(IProject project) {
	}
}
