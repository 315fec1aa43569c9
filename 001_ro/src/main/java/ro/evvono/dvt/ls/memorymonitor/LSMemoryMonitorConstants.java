package ro.evvono.dvt.ls.memorymonitor;

/**
 * Messages of the memory monitor of the language server. Arguments: {0} the operation, {1} the
 * memory limit, {2} the active build configuration, {3} the memory used; the error message also
 * takes {4} the error details.
 */
public final class LSMemoryMonitorConstants {

	public static final String WARNING_MESSAGE = "{0} is close to the memory limit ({1}) for build configuration {2}: {3} used.";

	/**
	 * Unlike the warning, this has a fifth placeholder {4}, so callers must also pass the error
	 * details.
	 */
	public static final String ERROR_MESSAGE = "{0} exceeded the memory limit ({1}) for build configuration {2}: {3} used. {4}";

	private LSMemoryMonitorConstants() {
	}
}
