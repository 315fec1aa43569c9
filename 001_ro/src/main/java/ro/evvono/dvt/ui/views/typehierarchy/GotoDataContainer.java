package ro.evvono.dvt.ui.views.typehierarchy;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Used to pass the "Goto Definition" Jump information from caller to 
 * Type Hierarchy View.
 *
 */
public class GotoDataContainer {
	/**
	 * Both fields are set only by the constructor and are never reassigned. Null is not rejected.
	 */
	private IDVTElementWrapper element;
	private HistoryItem historyItem;
	
	/**
	 * Stores both references as given, with no null checks.
	 */
	public GotoDataContainer(IDVTElementWrapper element, HistoryItem historyItem) {
		this.element = element;
		this.historyItem = historyItem;
	}
	
	/**
	 * The element to select inside the View.
	 * @return wrapper of the element to select in view.
	 */
	public IDVTElementWrapper getElement() {
		return element;
	}
	
	/**
	 * History item associated with the jump.
	 * @return history item.
	 */
	public HistoryItem getHistoryItem() {
		return historyItem;
	}
}
