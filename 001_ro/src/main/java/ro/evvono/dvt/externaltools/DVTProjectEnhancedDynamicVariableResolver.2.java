package ro.evvono.dvt.externaltools;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.variables.IDynamicVariableResolver;

import ro.evvono.dvt.ls.LSManager;

/**
 * Extension of IDynamicVariableResolver for variables that depend on the current selected file/project
 */

public abstract class DVTProjectEnhancedDynamicVariableResolver implements IDynamicVariableResolver {
	
	/**
	 * 
	 * @return the IProject known to the LSManager
	 */
	protected IProject getProject() {
		// Every resolver reads the one project held by the LSManager singleton, whatever file or
		// project is selected.
		return LSManager.INSTANCE.getIProject();
	}
}
