package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * Kinds of change reported by the iterator to its listeners.
 */
public enum TreeIteratorEventType {

	/**
	 * The current window has a new node added
	 */
	WINDOW_ADD_LAST,
	WINDOW_ADD_FIRST,
	WINDOW_REMOVE_LAST,
	WINDOW_REMOVE_STATE_NODE,
	
	START_SEARCH,
	DONE_SEARCH,
	
	/**
	 * New edge of tree has been reached and that needs to be shown in the GUI
	 */
	END_OF_TREE,
	START_OF_TREE,
	ENABLE_SLIDER_ARROWS,
	
	SEARCH_CHANGED,
	MATCHES_NUM,
	
	/**
	 * Update the window with the first element in the tree
	 */
	WINDOW_GO_TO_FIRST_ELEMENT,
	
	/**
	 * Update the GUI part which will trigger filtered indication
	 */
	UPDATE_GUI_FILTERED_INDICATION;
	
	
}
