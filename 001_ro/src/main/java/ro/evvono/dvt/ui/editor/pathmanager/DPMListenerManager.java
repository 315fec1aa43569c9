package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;

/**
 * Keeps the listeners of the design path manager and tells them when the design path of an editor
 * changes.
 */
public enum DPMListenerManager {
	INSTANCE;

	/**
	 * Copy-on-write: a listener may add or remove listeners while being told, and the running loop
	 * keeps the list as it was when it began.
	 */
	private final List<Consumer<DPMNotification>> fListeners = new CopyOnWriteArrayList<>();

	public void addListener(Consumer<DPMNotification> listener) {
		// Adding the same listener twice makes it told twice; remove drops one occurrence.
		fListeners.add(listener);
	}

	public void removeListener(Consumer<DPMNotification> listener) {
		fListeners.remove(listener);
	}

	/**
	 * Tells every listener, in the order they were added; a failing listener does not keep the
	 * others from being told.
	 */
	public void notifyListeners(IDVTBreadcrumbTextHost host, DPMNotification.DPMNotificationKind kind) {
		DPMNotification notification = new DPMNotification(host, kind);
		for (Consumer<DPMNotification> listener : fListeners) {
			try {
				listener.accept(notification);
			} catch (RuntimeException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
}
