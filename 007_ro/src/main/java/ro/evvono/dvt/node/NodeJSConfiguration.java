package ro.evvono.dvt.node;

import java.util.List;

/**
 * A NodeJS runtime that {@link NodeJSManager} starts and keeps running: the node arguments (options,
 * script and script arguments), where its output is logged, how often it is restarted after it
 * dies, and what happens on each event of its life.
 */
public abstract class NodeJSConfiguration {

	/**
	 * Key of NodeJSManager's runtime map: starting another configuration with the same id stops
	 * the running one.
	 */
	private final String runtimeId;

	protected NodeJSConfiguration(String runtimeId) {
		this.runtimeId = runtimeId;
	}

	public String getRuntimeId() {
		return runtimeId;
	}

	/**
	 * @return the arguments given to node: node options first, then the script and its arguments
	 */
	protected abstract List<String> getArguments();

	/**
	 * @return the file the runtime's output is logged to; asked at each start
	 */
	protected abstract String getLogFilePath();

	/**
	 * @return how many times a runtime that died is started again
	 */
	protected int getMaxNoOfRestartRetries() {
		// Zero by default: a dead runtime is never started again, even when onKilled returns true.
		return 0;
	}

	/**
	 * Called once the node process is started.
	 */
	protected void afterStart() {
	}

	/**
	 * Called for each line the runtime prints.
	 */
	protected void processOutputLine(String line) {
	}

	/**
	 * @return true for a line not to be written to the log file
	 */
	protected boolean shouldSkipLogLine(String line) {
		return false;
	}

	/**
	 * Called when the node process ended without being stopped.
	 *
	 * @return true for the runtime to be started again (while retries are left)
	 */
	protected boolean onKilled() {
		// False by default, so a death ends in logFailAndNotify rather than in a restart.
		return false;
	}

	/**
	 * Called when the node process could not be started or its output could not be read.
	 */
	protected void onException(Exception e) {
	}

	/**
	 * Called before the runtime is started again after it died.
	 */
	protected void logRetry() {
	}

	/**
	 * Called when the runtime died and no retry is left.
	 */
	protected void logFailAndNotify() {
	}
}
