package org.eclipse.core.resources;

/**
 * Holds the persisted description file name and the project's build spec.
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

}
