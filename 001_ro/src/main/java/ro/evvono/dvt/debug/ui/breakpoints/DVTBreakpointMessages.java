package ro.evvono.dvt.debug.ui.breakpoints;

/**
 * Messages logged when a breakpoint scope or condition cannot be evaluated.
 */
public final class DVTBreakpointMessages {

	/**
	 * Each message names the first missing piece that stopped scope evaluation.
	 */
	public static final String NO_DEBUG_TARGET = "Breakpoint scope not evaluated: there is no debug target.";
	public static final String NO_PROJECT = "Breakpoint scope not evaluated: the debug session has no project.";
	public static final String NO_BUILD_INVOCATION = "Breakpoint scope not evaluated: the project has no build invocation.";
	public static final String SCOPE_PARSE_ERROR = "Breakpoint scope not evaluated: the scope could not be parsed.";
	public static final String NO_VALUE_HOLDER = "Breakpoint scope not evaluated: the scope has no value holder.";

	/**
	 * Constants only; never instantiated.
	 */
	private DVTBreakpointMessages() {
	}
}
