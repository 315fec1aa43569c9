package ro.evvono.dvt.interpreter;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;

/**
 * Keeps interpreter model state per project and receives build events.
 */
public interface IDVTXModelManager extends IBuildEventManagerListener {

	/**
	 * Return true if the model manager is ready
	 * */
	public boolean isReady();
	
	/**
	 * Return true if the model manager is currently updating the model
	 * */
	public boolean isUpdating();
	
	/**
	 * Init the states for the given project
	 */
	public void initProject(IProject p);
	

	/** 
	 * Apply the update for the given project.
	 * */
	public void applyUpdate(IProject p, XUpdateEvent updateEvent);
	
	/**
	 * Called when a DVT setting is changed its value.
	 **/
	public void setProjectSetting(IProject p, String setting);

	/**
	 * Allows access to the state history for the given project
	 * */
	public HistoryItem getHistory(IProject p);
	
	/**
	 * resets the manager state
	 */
	public void reset();

	/**
	 * Return true once the manager has been started (initialized and registered for build events)
	 */
	public boolean isStarted();

	/**
	 * Marks the manager as started
	 */
	public void markStarted();

	/**
	 * Selects the test whose history item is registered under the given id for the given project
	 */
	public void selectTest(IProject project, String registerId);

	/**
	 * Return true when the model no longer matches the project's settings and must be reloaded;
	 * a manager that keeps no such state is never dirty
	 */
	public default boolean isDirty() {
		return false;
	}

	/**
	 * Reloads the model of the given project: the manager state is reset and the project's
	 * states are initialised again
	 */
	public default void reload(IProject p) {
		reset();
		initProject(p);
	}
}
