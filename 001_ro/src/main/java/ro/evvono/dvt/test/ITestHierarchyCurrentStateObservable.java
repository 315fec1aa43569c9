/*
 * Lets observers subscribe to, and unsubscribe from, current-state name changes and clears.
 */
package ro.evvono.dvt.test;

@ForTestingOrDebuggingOnly
public interface ITestHierarchyCurrentStateObservable {
	
	public void addObserver(ITestHierarchyCurrentStateObserver observer);
	public void removeObserver(ITestHierarchyCurrentStateObserver observer);

}
