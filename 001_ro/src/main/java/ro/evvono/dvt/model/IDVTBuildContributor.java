package ro.evvono.dvt.model;

import org.eclipse.core.resources.IProject;

/**
 * A language's part of the build of a project, as listed among the contributors enabled for the
 * project.
 */
public interface IDVTBuildContributor {

	/**
	 * @return the project being built
	 */
	public IProject getProject();
}
