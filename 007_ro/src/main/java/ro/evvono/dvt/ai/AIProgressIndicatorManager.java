package ro.evvono.dvt.ai;

/**
 * The progress indicator shown while the assistant works on a request. The program runs without a
 * workbench, so the indicator is the message it holds, written to the AI console when it starts
 * and when it stops; at most one runs at a time, and a new start replaces the message.
 */
public enum AIProgressIndicatorManager {

	INSTANCE;

	private String message;

	public synchronized Void startProgressIndicator(String message) {
		// A start while one runs replaces its message. No Done line is written for the old one.
		this.message = message;
		AIConsole.MAIN.logInfo("Started: " + message);
		return null;
	}

	public synchronized void stopProgressIndicator() {
		// A stop with no running indicator writes nothing, so repeated stops log only once.
		if (message == null) {
			return;
		}
		AIConsole.MAIN.logInfo("Done: " + message);
		message = null;
	}
}
