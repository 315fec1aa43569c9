package ro.evvono.dvt.ui.statusbarnotifications;

import java.util.List;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A status bar notification of info severity.
 */
public class StatusBarInfoNotification extends AbstractStatusBarNotification {

	public StatusBarInfoNotification(String message, int timeout, List<ButtonAction> actions) {
		super(message, timeout, actions);
	}

	@Override
	protected void log() {
		// Logged at info level, where this severity goes when there is no status bar.
		DVTLogger.INSTANCE.logInfo(getMessage());
	}
}
