package ro.evvono.dvt.ui.actions.history;

/**
 * Interface that must be implemented by elements 
 * stored in the history.
 *  
 */

public interface IVHHistoryItem {

	/**
	 * @return Text that describes this entry. 
	 */
	public String getDisplayText();
	
}
