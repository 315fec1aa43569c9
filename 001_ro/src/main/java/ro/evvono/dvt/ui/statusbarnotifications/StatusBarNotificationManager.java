package ro.evvono.dvt.ui.statusbarnotifications;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shows status bar notifications. There is no status bar here: a shown notification gets a
 * widget handle, its message goes to the log, and it stays among the shown notifications until it
 * is dismissed through its widget or its timeout passes.
 */
public class StatusBarNotificationManager {

	public static final StatusBarNotificationManager INSTANCE = new StatusBarNotificationManager();

	private final List<AbstractStatusBarNotification> fShown = new ArrayList<>();

	private ScheduledExecutorService fTimer;

	private StatusBarNotificationManager() {
	}

	public void showNotification(AbstractStatusBarNotification notification) {
		// A new object per showing, so one widget identifies exactly one showing; dismissal
		// compares by identity.
		Object widget = new Object();
		synchronized (fShown) {
			notification.setWidget(widget);
			fShown.add(notification);
		}
		// Logged outside the lock, so a slow log doesn't hold up dismissals.
		notification.log();
		// A timeout of 0 or less schedules nothing; the notification stays until dismissed.
		if (notification.getTimeout() > 0) {
			getTimer().schedule(() -> dismissNotification(widget), notification.getTimeout(), TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Removes the notification shown by the widget; a widget that shows nothing (already
	 * dismissed, or null) is ignored.
	 */
	public void dismissNotification(Object widget) {
		if (widget == null) {
			return;
		}
		synchronized (fShown) {
			for (AbstractStatusBarNotification notification : fShown) {
				if (notification.getWidget() == widget) {
					// Removing inside the loop works only because the method returns right after.
					fShown.remove(notification);
					notification.setWidget(null);
					return;
				}
			}
		}
	}

	public List<AbstractStatusBarNotification> getShownNotifications() {
		synchronized (fShown) {
			// A copy, so callers can iterate while others show or dismiss.
			return new ArrayList<>(fShown);
		}
	}

	/**
	 * Created on the first timed notification; the daemon thread does not keep the JVM alive.
	 */
	private synchronized ScheduledExecutorService getTimer() {
		if (fTimer == null) {
			fTimer = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread thread = new Thread(r, "Status bar notifications");
				thread.setDaemon(true);
				return thread;
			});
		}
		return fTimer;
	}
}
