package ro.evvono.dvt.model.preproc;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Notified after either file of a P/G file pair changes.
 */
public interface IPreprocFileChangeListener {

	/**
	 * Listener for changes in the <code>pFile</code>
	 * 
	 * @param diffModel
	 * @param progressMonitor
	 */
	void onPChange(PreprocDiffWrapper diffModel, IProgressMonitor progressMonitor);

	/**
	 * Listener for changes in the <code>gFile</code>
	 * 
	 * @param diffModel
	 * @param progressMonitor
	 */
	void onGChange(PreprocDiffWrapper diffModel, IProgressMonitor progressMonitor);

}
