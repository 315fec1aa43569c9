package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly
public interface ITestHierarchyCurrentStateObserver {

	/**
	 * Both callbacks default to no-ops so observers implement only the form they use.
	 */
	public default void nameChanged(TestHierarchyCurrentStateNameTypes name, String oldName, String newName){}
	public default void nameCleared(TestHierarchyCurrentStateNameTypes name, String oldName){}
	
}
