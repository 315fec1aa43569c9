package org.eclipse.core.resources;

import org.eclipse.core.runtime.Path;

/**
 * The root of the workspace resource tree, holding the projects.
 */
public interface IWorkspaceRoot extends IContainer {

    /**
     * Project lookup by name, alongside the full project array.
     */
    IProject getProject(String s);

    IProject[] getProjects();

    IFile getFileForLocation(Path location);
}
