package ro.evvono.dvt.ui.statusbarnotifications;

import java.util.List;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A status bar notification of error severity.
 */
public class StatusBarErrorNotification extends AbstractStatusBarNotification {

	public StatusBarErrorNotification(String message, int timeout, List<ButtonAction> actions) {
		super(message, timeout, actions);
	}

	@Override
	protected void log() {
		// Logged as an error, where this severity goes when there is no status bar.
		DVTLogger.INSTANCE.logError(getMessage());
	}
}
