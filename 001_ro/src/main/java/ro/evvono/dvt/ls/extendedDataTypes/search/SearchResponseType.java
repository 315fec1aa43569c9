package ro.evvono.dvt.ls.extendedDataTypes.search;

/**
 * Specifies the possible values for a SearchResponseType property. This property is used by
 * SearchResponseEntry in order to specify whether that response is a new entry, an updated value of a previous entry or a remove
 * operation of an obsolete entry. 
 * 
 *
 */
public enum SearchResponseType {
	/**
	 * A new entry was found in the workspace and should be displayed in the search view.
	 */
	ADDED,
	
	/**
	 * A previously found entry from the workspace is no longer valid and should be removed from the search view.
	 */
	REMOVED,
	
	/**
	 * The value of a previously found entry in the workspace has changed.
	 */
	UPDATED;
}
