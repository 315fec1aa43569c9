package ro.evvono.dvt.ui.persistenttask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Keeps the task markers of a language's files in step with what its parser finds: a language
 * listens for reparses between startup and shutdown and updates the markers off the parser thread,
 * one update after the other.
 */
public abstract class DVTPersistentTaskManager {

	private final ExecutorService fExecutor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "Persistent task markers");
		thread.setDaemon(true);
		return thread;
	});

	public abstract void startup();

	public abstract void shutdown();

	public abstract LanguageKind getLanguageKind();

	/**
	 * Runs the update after those asked for before it, on the manager's own thread.
	 */
	protected void runAsync(Runnable runnable) {
		fExecutor.execute(() -> {
			try {
				runnable.run();
			} catch (RuntimeException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
	}
}
