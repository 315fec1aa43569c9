package ro.evvono.dvt.startup.variableresolvers;

import java.util.HashMap;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.internal.resources.VariableDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Utility class used to help us identify linked resources created with
 * autolinked mode.
 */
public class DVTAutolinkVariableHelper {
	/**
	 * Project variables holding autolinked roots are stored under this prefix plus the plain
	 * variable name, so "FOO" is looked up as "AUTOLINK_ROOT_VAR-FOO".
	 */
	private static final String AUTOLINK_ROOT_ENV_VAR_PREFIX = "AUTOLINK_ROOT_VAR-";

	@SuppressWarnings("synthetic-access")
	private static DVTAutolinkVariableHelper fInstance = null;
	
	
	/**
	 * Lazy creation is not synchronized, so two threads racing on the first call may each build an
	 * instance; the class holds no state, so either one serves.
	 */
	public static DVTAutolinkVariableHelper getInstance() {
		if (fInstance == null) {
			fInstance = new DVTAutolinkVariableHelper();
		}
		return fInstance;
	}
	
	private DVTAutolinkVariableHelper() {
		// nop
	}

	/**
	 * Returns the value of the variable <code>variable</code> available for the
	 * project of the <code>resource</code>. If the project is not an internal one
	 * (i.e. not <code>Project</code>) will return null.
	 * 
	 * @param variable the name of the variable
	 * @param resource the resource corresponding to the project
	 * @return <code>null<code> if the variable has no value, or we are not in
	 *         project context.
	 */
	public String getValueForVariable(String variable, IResource resource) {

		if (resource == null) {
			return null;
		}

		IProject project = resource.getProject();

		// Only the internal Project type exposes the description without the checks and copying of
		// the public API; any other IProject implementation yields null.
		if (!(project instanceof Project)) {
			return null;
		}

		ProjectDescription projectDescription = ((Project) project).internalGetDescription();

		if (projectDescription == null) {
			return null;
		}

		HashMap<String, VariableDescription> variables = projectDescription.getVariables();

		if (variables == null || variables.isEmpty()) {
			return null;
		}

		// A variable missing from the project gives null rather than an empty string, which lets
		// the caller tell "not defined" apart from "defined as empty".
		VariableDescription variableDescription = variables.get(new StringBuilder(AUTOLINK_ROOT_ENV_VAR_PREFIX).append(variable).toString());
		if (variableDescription == null) {
			return null;
		}

		return variableDescription.getValue();
	}
}
