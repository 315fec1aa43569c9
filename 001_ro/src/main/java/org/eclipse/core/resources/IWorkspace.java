package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Workspace operations that the rest of the program calls through the resources plug-in's getWorkspace().
 * Run takes a runnable and a monitor and may throw CoreException.
 */
public interface IWorkspace {
	/**
	 * Update flag of run: change notifications wait until the operation ends.
	 */
	int AVOID_UPDATE = 1;

	IResourceRuleFactory getRuleFactory();

	IWorkspaceRoot getRoot();

	/**
	 * Returns the path variable manager of this workspace.
	 *
	 * @return the path variable manager
	 */
	IPathVariableManager getPathVariableManager();

	/**
	 * Runs the given action as a single workspace operation.
	 *
	 * @param runnable the action to perform
	 * @param monitor a progress monitor
	 * @exception CoreException if the operation fails.
	 */
	void run(IWorkspaceRunnable runnable, IProgressMonitor monitor) throws CoreException;

	/**
	 * Runs the given action as a single workspace operation holding the given rule, with the
	 * given update flags (AVOID_UPDATE).
	 */
	void run(IWorkspaceRunnable runnable, ISchedulingRule rule, int flags, IProgressMonitor monitor) throws CoreException;

	/**
	 * Returns whether builds are done automatically.
	 */
	boolean isAutoBuilding();

	/**
	 * Adds the given listener for resource change events.
	 *
	 * @param listener  the listener
	 */
	void addResourceChangeListener(IResourceChangeListener listener);

	void addResourceChangeListener(IResourceChangeListener listener, int eventMask);

	void removeResourceChangeListener(IResourceChangeListener listener);

	/**
	 * Asks that the given files may be changed; the status is an error when one of them is
	 * read-only. The context (a shell, or a validation context) is not used.
	 */
	IStatus validateEdit(IFile[] files, Object context);

	/**
	 * Reads the project description file (.project) at the given location.
	 */
	IProjectDescription loadProjectDescription(IPath projectDescriptionFile) throws CoreException;

	IProjectDescription newProjectDescription(String projectName);

	/**
	 * Whether the resource may be linked to the given location.
	 */
	IStatus validateLinkLocation(IResource resource, IPath location);

}
