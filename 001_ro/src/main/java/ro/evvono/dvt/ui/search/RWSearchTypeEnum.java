package ro.evvono.dvt.ui.search;

/**
 * 
 * Types of read/write search that can be done.
 *
 */
public enum RWSearchTypeEnum {
	/**
	 * Lists the kinds of read/write search that can be requested.
	 */
	READERS,
	WRITERS,
	USAGES,
	GETTERS,
	SETTERS,
	CONSTRAINTS,
	INSTANCES,
	CONNECTED_TLM_PORTS,
	EMITTERS,
	BINDINGS;
}
