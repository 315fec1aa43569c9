package ro.evvono.dvt.ui.statusbarnotifications;

import java.util.List;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A status bar notification of warning severity.
 */
public class StatusBarWarningNotification extends AbstractStatusBarNotification {

	public StatusBarWarningNotification(String message, int timeout, List<ButtonAction> actions) {
		super(message, timeout, actions);
	}

	@Override
	protected void log() {
		// Logged at info level with a "Warning: " prefix, so the severity stays readable in the
		// log.
		DVTLogger.INSTANCE.logInfo("Warning: " + getMessage());
	}
}
