package ro.evvono.dvt.ai.tools;

import org.eclipse.core.resources.IProject;

/**
 * AI Tool build state utilities
 */
public interface IAIBuildStateUtils {
	/**
	 * @param project 
	 * 			is a project for which the state is checked
	 * @return true if the build for a certain project has not started yet
	 */
	public boolean isBuildNotStarted(IProject project);
	
	/**
	 * @param project
	 * 			is a project for which the state is checked
	 * @return true if the build for a certain project is in progress 
	 * 			(eg. if the project is compiling)
	 */
	public boolean isBuildInProgress(IProject project);
	
	/**
	 * 
	 * @param project
	 * 			is a project for which the state is checked
	 * @return true if the build for a certain project has finished with errors
	 */
	public boolean isBuildFailed(IProject project);
	
	/**
	 * @param project
	 *          is a project for which the state is checked.
	 * @return true if the build for a certain project has been canceled.
	 */
	public boolean isBuildCanceled(IProject project);
}
