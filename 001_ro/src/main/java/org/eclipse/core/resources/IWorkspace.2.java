package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Run takes a runnable and a monitor and may throw CoreException.
 */
public interface IWorkspace {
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
     * @param action the action to perform
     * @param monitor a progress monitor
     * @exception CoreException if the operation fails.
     */
    void run(IWorkspaceRunnable action, IProgressMonitor monitor) throws CoreException;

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
}
