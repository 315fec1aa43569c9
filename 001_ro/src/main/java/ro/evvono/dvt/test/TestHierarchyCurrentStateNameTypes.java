package ro.evvono.dvt.test;

/**
 * The levels of the running test's name that TestHierarchyCurrentStateNameHolder keeps.
 */
@ForTestingOrDebuggingOnly
public enum TestHierarchyCurrentStateNameTypes {
	TOPSUITE, SUBSUITE, TESTCLASS, TESTMETHOD
}
