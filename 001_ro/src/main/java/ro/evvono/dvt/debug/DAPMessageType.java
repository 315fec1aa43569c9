/*
 * Holds Debug Adapter Protocol request and event names as string constants; the single INSTANCE
 * carries no state, and the constants are read through the type.
 */
package ro.evvono.dvt.debug;

public enum DAPMessageType {
	INSTANCE;

	public static final String INITIALIZE = "initialize";
	public static final String LAUNCH = "launch";
	public static final String CONFIGURATION_DONE = "configurationDone";
	public static final String SET_BREAKPOINTS = "setBreakpoints";
	public static final String THREADS = "threads";
	public static final String STACK_TRACE = "stackTrace";
	public static final String SCOPES = "scopes";
	public static final String VARIABLES = "variables";
	public static final String STEP_IN = "stepIn";
	public static final String STEP_OUT = "stepOut";
	public static final String NEXT = "next";
	public static final String CONTINUE = "continue";
	public static final String DISCONNECT = "disconnect";
	/**
	 * These last three are event names the debug server sends, not requests.
	 */
	public static final String STOPPED = "stopped";
	public static final String TERMINATED = "terminated";
	public static final String OUTPUT = "output";

}
