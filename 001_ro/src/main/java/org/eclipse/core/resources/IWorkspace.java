package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Workspace operations that the rest of the program calls through ResourcesPlugin.getWorkspace().
 */
public interface IWorkspace {
	IResourceRuleFactory getRuleFactory();

	IWorkspaceRoot getRoot();

	IPathVariableManager getPathVariableManager();

	void run(IWorkspaceRunnable runnable, IProgressMonitor monitor) throws CoreException;

	boolean isAutoBuilding();

	void addResourceChangeListener(IResourceChangeListener listener);

}
