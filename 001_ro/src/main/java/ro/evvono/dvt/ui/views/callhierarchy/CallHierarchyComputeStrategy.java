package ro.evvono.dvt.ui.views.callhierarchy;

/**
 * Which way the call hierarchy is computed: the methods calling an element, or the methods it
 * calls. The name is what the preferences store.
 */
public enum CallHierarchyComputeStrategy {
	/**
	 * Renaming a constant changes the stored preference value, and saved choices no longer match.
	 */
	CALLER,
	CALLEE
}
