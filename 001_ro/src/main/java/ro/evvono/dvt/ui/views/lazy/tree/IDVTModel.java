package ro.evvono.dvt.ui.views.lazy.tree;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * General-purpose model used to fill the trees of the lazy views.
 */
public interface IDVTModel {
	
	/**
	 * Initializes the model. Does nothing by default.
	 * 	
	 */
	public default void initialize(IProgressMonitor monitor){};
	
	/**
	 * Implement method to handle events relevant to the tree model. 
	 * 
	 * @param event The description of the tree event
	 */
	public default void handleEvent(DVTModelEvent event){}
	
	/**
	 * Disposes of the model and clears all related resources.
	 */
	public void dispose();
}
