package org.eclipse.core.resources;

/**
 * Holds only the persisted description file name.
 */
public interface IProjectDescription {

	/**
	 * Name of the file containing a persisted project description.
	 */
	static final String DESCRIPTION_FILE_NAME = ".project"; //$NON-NLS-1$

}
