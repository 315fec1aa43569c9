package ro.evvono.dvt.ui.statusbarnotifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A notification shown in the status bar: a message, how long it stays (in milliseconds, 0 or
 * less for until dismissed), its buttons, and the widget that shows it while it is shown.
 */
public abstract class AbstractStatusBarNotification {

	private final String fMessage;
	private final int fTimeout;
	/**
	 * Copied at construction, so later changes to the caller's list are not seen.
	 */
	private final List<ButtonAction> fActions = new ArrayList<>();
	private Object fWidget;

	protected AbstractStatusBarNotification(String message, int timeout, List<ButtonAction> actions) {
		fMessage = message;
		fTimeout = timeout;
		if (actions != null) {
			fActions.addAll(actions);
		}
	}

	public void addAction(ButtonAction action) {
		fActions.add(action);
	}

	public List<ButtonAction> getActions() {
		// A read-only view; addAction is the only way to add buttons.
		return Collections.unmodifiableList(fActions);
	}

	public String getMessage() {
		return fMessage;
	}

	public int getTimeout() {
		return fTimeout;
	}

	/**
	 * The widget showing this notification, or null when it is not shown.
	 */
	public Object getWidget() {
		return fWidget;
	}

	/**
	 * Package private: only the manager sets and clears the widget, always under its lock.
	 */
	void setWidget(Object widget) {
		fWidget = widget;
	}

	/**
	 * Writes the message where this kind of notification goes when there is no status bar.
	 */
	protected abstract void log();
}
