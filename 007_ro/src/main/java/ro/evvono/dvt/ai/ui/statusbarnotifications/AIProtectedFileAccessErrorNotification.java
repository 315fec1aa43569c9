package ro.evvono.dvt.ai.ui.statusbarnotifications;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ui.statusbarnotifications.ButtonAction;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarErrorNotification;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarNotificationManager;

/**
 * Error notification with an "Edit" button that opens the protect file.
 */
public class AIProtectedFileAccessErrorNotification extends StatusBarErrorNotification {

	/**
	 * @param message
	 * @param timeout,
	 *            sets holding time of notification
	 * @param line,
	 *            line in protect file to open when "Edit" is pressed
	 */
	public AIProtectedFileAccessErrorNotification(String message, int timeout, final int line) {

		// The third argument is null; the "Edit" button added below is the only action this
		// notification configures.
		super(message, timeout, null);

		// The handler dismisses this notification's widget first, then opens the protect file, so
		// it closes before the editor appears.
		ButtonAction openProtectFileButtonAction = new ButtonAction("Edit") {
			@Override
			public void run() {
				// close notification
				StatusBarNotificationManager.INSTANCE.dismissNotification(AIProtectedFileAccessErrorNotification.this.getWidget());

				// The line is fixed when the notification is built, so a later press still opens
				// that line.
				AIUtils.getInstance().openProtectFile(line);
			}
		};
		addAction(openProtectFileButtonAction);

	}

}
