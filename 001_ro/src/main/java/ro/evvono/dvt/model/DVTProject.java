/*
 * Base project model wrapping an Eclipse IProject; getResource and getProject return the same
 * stored project, and setProject replaces it for both.
 */
package ro.evvono.dvt.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public abstract class DVTProject extends DVTElement implements IDVTProject {

	private IProject project;

	public DVTProject(IProject p) {
		project = p;
	}

	@Override
	public IResource getResource() {
		return project;
	}

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public void setProject(IProject project) {
        this.project = project;
    }

}
