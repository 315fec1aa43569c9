/*
 * Base class for Eclipse dynamic variable resolvers that take their project from LSManager rather
 * than from the variable context.
 */
package ro.evvono.dvt.externaltools;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.variables.IDynamicVariableResolver;

import ro.evvono.dvt.ls.LSManager;

public abstract class DVTProjectEnhancedDynamicVariableResolver implements IDynamicVariableResolver {
	
	protected IProject getProject () {
		return LSManager.INSTANCE.getIProject();
	}
}
