package ro.evvono.dvt.test;

import java.util.Collections;
import java.util.Set;

/**
 * Test environment variables, with their default values and accepted value types
 */
@ProductSafe
public enum TestEnvironmentVarNames {
	
	/**
	 * {@code true} if the run() function should wait for all errors to stop logging
	 */
	waitingForErrors(true),
	/**
	 * {@code true} if preferences should be cleaned after each test
	 */
	cleaningPrefAfterEachTest(false),

	/**
	 * {@code true} if the memory monitor should be active during test execution
	 */
	usingMemoryMonitorInTests(false),

	/**
	 * {@code true} if the Lazy Tree nodes should be computed such that all intermediate nodes are computed
	 */
	computingLazyTreeNodesFullSize(false),

	/**
	 * {@code true} if the Lazy Tree nodes should be computed only up to a maximal length limited by : 
	 * @see{@link TestEnvironmentVarNames#lazyTreeNodesFixedSize}
	 */
	computingLazyTreeNodesFixedSize(false),

	/**
	 * Determines whether a build will be performed in the test cases
	 */
	buildingOnlyWithAutoconfig(false),    

	/**
	 * Boolean flag with no doc comment; its accepted type is taken from the default false, so it
	 * is Boolean.
	 */
	usingMaxIntSemanticIssuesPerFile(false),

	/**
	 * {@code true} if the waiting should be not be limited by a timeOUt
	 */
	ignoringTimeouts(true),

	/**
	 * {@code true} if project files should not be copied to the test project
	 */
	projectCopyMechanismDisabled(false),

	/**
	 * The integer value is used to set the Integer value for the limit of lazy tree nodes.
	 */
	lazyTreeNodesFixedSize(22),

	/**
	 * The set value is used to indicate the preference values that should be untoggled.
	 * This is used to test the preferences which have no effect when disabled. 
	 */
	exploratoryWaivers(Collections.emptySet(), Set.class),
	
	/**
	 * Performance tests
	 */
	performanceTest(false),
	/**
	 * Exploration (XPL) runs: actions skip their information dialogs.
	 */
	xplMode(false),
	/**
	 * Boolean flag defaulting to false. It has no documented use in this file.
	 */
	computeElaborationContextForProblems(false),
	
	/**
	 * Uses the class to waiting for the jobs.
	 * Default minimal behavior is just WaitingForErrors, for testing with jobs 
	 * you can explicitly define that one or all jobs need to wait by setting those states in test 'static' block.
	 */
	parallelParseTesting(false),
	/**
	 * The jobsSync flags default to false, so each synchronization point is off until a test turns
	 * it on.
	 */
	jobsSyncCloseFile(false),
	jobsSyncOpenFile(false),
	jobsSyncWriteToFile(false),
	jobsSyncFullBuild(false),
	jobsSyncProjectActions(false),
	jobsSyncSetCursor(false),
	jobsSyncRunLaunchConfig(false),
	/**
	 * The trailing semicolon ends the constant list, so new constants can be added above without
	 * editing this line.
	 */
	;
	
	public final Object defaultValue;
	/**
	 * Values must be instances of this type; subclasses are allowed by the check.
	 */
	public final Class<?> acceptedType;
	
	TestEnvironmentVarNames(Object defaultValue) {
		// Takes the accepted type from the runtime class of the default, e.g. 22 gives Integer. A
		// null default would throw NullPointerException here.
		this(defaultValue, defaultValue.getClass());
	}
	
	/**
	 * Needed when the default's runtime class is too narrow, e.g. an empty-set implementation that
	 * must still accept any Set.
	 */
	TestEnvironmentVarNames(Object defaultValue, Class<?> acceptedType) {
		this.acceptedType = acceptedType;
		this.defaultValue = defaultValue;
	}
	
	public void checkIfValueIsAccepted(Object value) {
		// Null always passes, and any other value must be an instance of acceptedType.
		if (value != null && !acceptedType.isInstance(value)) {
			throw new IllegalArgumentException("Value " + value + " of type " + value.getClass() + " is not a subtype of " + acceptedType);
		}
	}
	
}
