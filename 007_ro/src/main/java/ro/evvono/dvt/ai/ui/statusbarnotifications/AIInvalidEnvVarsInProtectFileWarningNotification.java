package ro.evvono.dvt.ai.ui.statusbarnotifications;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ui.statusbarnotifications.ButtonAction;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarNotificationManager;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarWarningNotification;

/**
 * Warning notification with an "Edit" button that dismisses itself and opens the protect file at
 * the given line.
 */
public class AIInvalidEnvVarsInProtectFileWarningNotification extends StatusBarWarningNotification {

	/**
	 * @param message
	 * @param timeout,
	 *            sets holding time of notification
	 * @param line,
	 *            line in protect file to open when "Edit" is pressed
	 */
	public AIInvalidEnvVarsInProtectFileWarningNotification(String message, int timeout, final int line) {
		// The third argument is null, so the "Edit" action added below is the only action set up
		// here.
		super(message, timeout, null);
		ButtonAction openProtectFileButtonAction = new ButtonAction("Edit") {
			@Override
			public void run() {
				// close notification
				StatusBarNotificationManager.INSTANCE.dismissNotification(AIInvalidEnvVarsInProtectFileWarningNotification.this.getWidget());

				// The line is captured as a final constructor parameter, so every press opens the
				// same line.
				AIUtils.getInstance().openProtectFile(line);
			}
		};
		addAction(openProtectFileButtonAction);

	}
}
