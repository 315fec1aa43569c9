package ro.evvono.dvt.ai.ui.statusbarnotifications;

import java.util.List;
import java.util.function.Consumer;

import ro.evvono.dvt.ui.statusbarnotifications.ButtonAction;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarInfoNotification;
import ro.evvono.dvt.ui.statusbarnotifications.StatusBarNotificationManager;

/**
 * Display an information notification with actions
 */
public class StatusBarInfoNotificationWithActions extends StatusBarInfoNotification {

    /**
     * Create a new notification with actions.
     * @param message Notification's message text.
     * @param timeout Timeout after which notification disappears.
     * @param actions List of names for the actions associated with this notification.
     * @param notifier Consumer executed when an action takes place, receives the name of the action.
     */
    public StatusBarInfoNotificationWithActions(String message, int timeout, List<String> actions,  Consumer<String> notifier) {
        // The third argument is passed as null; the buttons are added one by one below instead.
        super(message, timeout, null);
        // A null list yields a notification with no buttons, and notifier is then never called.
        if (actions == null) return;
        actions.forEach(actionName -> {
            ButtonAction actionButton = new ButtonAction(actionName) {
                @Override
                public void run() {
                    // The notification is dismissed before the consumer runs, so it is gone even
                    // if the consumer throws; a null notifier fails only here, at click time.
                    StatusBarNotificationManager.INSTANCE.dismissNotification(StatusBarInfoNotificationWithActions.this.getWidget());
                    notifier.accept(actionName);
                }
            };
            // Buttons are added in list order, one per entry, duplicates included.
            addAction(actionButton);
        });
    }
}
