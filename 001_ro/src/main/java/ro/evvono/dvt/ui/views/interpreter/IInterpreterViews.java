package ro.evvono.dvt.ui.views.interpreter;

/**
 * Common interface for runtime interpreter views.
 */
public interface IInterpreterViews extends IInterpreterViewsCommon {
	
	/**
	 * Hint text for interpreter views when no runtime elaborated top is selected.
	 */
	public final static String NO_RUNTIME_HINT = "Select a runtime elaborated Verification Top from the Verification Hierarchy View."; 

}
