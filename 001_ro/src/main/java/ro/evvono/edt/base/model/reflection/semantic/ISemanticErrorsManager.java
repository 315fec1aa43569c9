package ro.evvono.edt.base.model.reflection.semantic;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 *         Class/interface for managing the semantic errors for a project
 */
public interface ISemanticErrorsManager {

	/**
	 * Invoked each time the reverse pointers of the sln project are recalculate
	 * (after a project build or an e file delete was a break down of the
	 * project)
	 *
	 * @param project
	 *            for which the sln error parser was started
	 * @param semanticErrors
	 *            list of SemanticErrors separated per file
	 * @param fullParse
	 */
	public void reparsed(IProject project,
			Map<String, Collection<RfSemanticError>> semanticErrors, boolean fullParse);

	/**
	 * Final clean up of the errors for project when the project are deleted
	 *
	 * @param project
	 */
	public void clean(IProject project);
}
