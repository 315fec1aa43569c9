package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

/**
 * Holds the persisted description file name and the project's name, location, natures and build
 * spec.
 */
public interface IProjectDescription {

	/**
	 * Name of the file containing a persisted project description.
	 */
	static final String DESCRIPTION_FILE_NAME = ".project"; //$NON-NLS-1$

	/**
	 * Returns the builders of the project, in the order they run.
	 */
	ICommand[] getBuildSpec();

	void setBuildSpec(ICommand[] buildSpec);

	String getName();

	void setName(String projectName);

	/**
	 * Returns the location of the project's folder, or null for the default location.
	 */
	IPath getLocation();

	void setLocation(IPath location);

	String[] getNatureIds();

	void setNatureIds(String[] natures);

}
