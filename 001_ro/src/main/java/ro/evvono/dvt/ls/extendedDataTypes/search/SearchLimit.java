package ro.evvono.dvt.ls.extendedDataTypes.search;

/**
 * Represents possible values that can be used to configure the search operation.
 * 
 *
 */
public enum SearchLimit {
	
	/** The search operation is performed only in design element declarations.	 */
	DECLARATION,
	
	/** The search operation is performed only on references to design elements. */
	REFERENCES,
	
	/** The search operation is performed on all the code that is not comments. */
	NOT_IN_COMMENT,
	
	/** The search operation is performed on all the content of the source files. */
	ALL_OCCURRENCES;
}
