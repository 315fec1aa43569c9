package ro.evvono.dvt.model;

import org.eclipse.core.resources.IProject;

/**
 * Base of the per-language records of a parsed file (module AST, problems, comments) that the
 * model managers hand to their build listeners.
 */
public abstract class DVTFileInfo {

	/**
	 * @return the project the file was parsed for
	 */
	public abstract IProject getProject();
}
