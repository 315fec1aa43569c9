package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly
public interface ITestHierarchyCurrentStateObserver {

	/**
	 * Both overloads default to no-ops so observers implement only the form they use.
	 */
	public default void onStateChanged(TestHierarchyCurrentStateNameTypes name, String label, String tooltip){}
	public default void onStateChanged(TestHierarchyCurrentStateNameTypes name, String labelAndTooltip){}
	
}
