package ro.evvono.dvt.logviewer;

import org.eclipse.core.resources.IProject;

/**
 * Listener for notifications on the current log file at the project level.
 */
public interface ICurrentLogFileListener {

	/**
	 * Notify that the current log file for a given project was changed.
	 * 
	 * @param project the project which has a new associated current log file
	 */
	void notifyCurrentLogFileChanged(IProject project);

}
