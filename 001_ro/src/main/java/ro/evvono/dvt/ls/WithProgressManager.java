package ro.evvono.dvt.ls;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import ro.evvono.dvt.ls.extendedDataTypes.CancelWithProgressParams;
import ro.evvono.dvt.ls.extendedDataTypes.WithProgressParams;

/**
 * Tracks client progress notifications by title: START is sent only after an optional delay, and
 * STOP only if START was actually sent.
 */
public enum WithProgressManager {
	INSTANCE;
	private Map<String, Runnable> titleToCancelHandlerMap = new HashMap<>();
	private Object monitorLock = new Object();
	/**
	 * Value false means registered but START not yet sent; true means START was sent; a missing
	 * key means stopped or cancelled.
	 */
	private ConcurrentHashMap<String, Boolean> notificationsRunningStatus = new ConcurrentHashMap<>();

	public void startProgressNotification(String title, boolean cancellable, Runnable runnable, int delayInSeconds) {
		synchronized (monitorLock) {
			notificationsRunningStatus.put(title, false);
		}
		// The delay keeps quick operations from flashing a progress notification; if stop or
		// cancel removes the entry first, nothing is sent.
		CompletableFuture.delayedExecutor(delayInSeconds, TimeUnit.SECONDS).execute(() -> {
			synchronized (monitorLock) {
				if (!notificationsRunningStatus.containsKey(title)) {
					// A missing entry means that either the operation ended too fast to notify
					// or was canceled by the user
					return;
				}
				notificationsRunningStatus.put(title, true);
				if (cancellable) {
					// The cancel handler is stored only once the notification is shown, and only
					// for cancellable operations.
					titleToCancelHandlerMap.put(title, runnable);
				}
				WithProgressParams startProgressParams = new WithProgressParams(title, WithProgressParams.WithProgressOperationType.START, cancellable);
				LClient.INSTANCE.run(w -> {
					w.withProgress(startProgressParams);
				});
			}
		});
	}

	public void startProgressNotification(String title, boolean cancellable, Runnable runnable) {
		startProgressNotification(title, cancellable, runnable, 0);
	}

	/**
	 * A title that was never registered still gets a STOP request, since only a false entry
	 * suppresses it.
	 */
	public void stopProgressNotification(String title) {
		synchronized (monitorLock) {
			titleToCancelHandlerMap.remove(title);
			if (notificationsRunningStatus.containsKey(title)) {
				// If true, notification was sent, otherwise either the operation ended too fast
				// to notify or was canceled by the user
				boolean wasNotified = notificationsRunningStatus.get(title);
				// if was never notified then do not send the stop request
				if (wasNotified == false) {
					notificationsRunningStatus.remove(title);
					return;
				}
			}
			notificationsRunningStatus.remove(title);
			WithProgressParams stopProgressParams = new WithProgressParams(title, WithProgressParams.WithProgressOperationType.STOP, false);
			LClient.INSTANCE.run(w -> {
				w.withProgress(stopProgressParams);
			});
		}
	}

	/**
	 * A cancel that arrives before START was sent just drops the entry, so the delayed START is
	 * never sent and the handler is not run.
	 */
	public void cancelProgress(CancelWithProgressParams cancelParams) {
		synchronized (monitorLock) {
			String title = cancelParams.getTitle();

			if (notificationsRunningStatus.containsKey(title)) {
				// If true, notification was sent, otherwise either the operation ended too fast
				// to notify or was canceled by the user
				boolean wasNotified = notificationsRunningStatus.get(title);
				if (wasNotified == false) {
					notificationsRunningStatus.remove(title);
					titleToCancelHandlerMap.remove(title);
					return;
				}

			}

			// handle if cancel was received after stop
			Runnable runnable = titleToCancelHandlerMap.get(title);
			if (runnable == null) {
				return;
			}
			
			// The handler runs while the lock is held, so it must not call back into this manager
			// from another thread and wait for it.
			runnable.run();
			// clean after completion
			titleToCancelHandlerMap.remove(title);
			notificationsRunningStatus.remove(title);
		}
	}
}
