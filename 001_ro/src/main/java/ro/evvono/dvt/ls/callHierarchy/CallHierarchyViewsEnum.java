package ro.evvono.dvt.ls.callHierarchy;

/**
 * Enum that pairs each view available in the Vscode with a unique identifier
 */
public enum CallHierarchyViewsEnum {

	/**
	 * Order and names are used in switch statements; the default branches only handle values added
	 * later.
	 */
	UVM_SEQUENCE_TREE,
	CALL_HIERARCHY;
}
