package ro.evvono.dvt.model;

/**
 * Stage of the batch build the compilers are in; the memory monitor reads it to size its limits.
 */
public enum BuildState {
	/**
	 * NOT_BUILDING is also the state the provider holds before any build starts.
	 */
	NOT_BUILDING, PARSING, SEMANTIC
}
