package ro.evvono.dvt.ui.persistenttask;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Keeps the task markers of a language's files in step with what its parser finds: a language
 * listens for reparses between startup and shutdown and updates the markers off the parser thread,
 * one update after the other.
 */
public abstract class DVTPersistentTaskManager {

	/**
	 * One thread runs the updates in the order asked, never two at once. As a daemon it does not
	 * keep the JVM alive, and updates still queued at exit are lost.
	 */
	private final ExecutorService fExecutor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "Persistent task markers");
		thread.setDaemon(true);
		return thread;
	});

	public abstract void startup();

	public abstract void shutdown();

	public abstract LanguageKind getLanguageKind();

	/**
	 * The task tags (TODO, FIXME...) the parser looks for in comments, as set in the preferences.
	 */
	public Set<String> getAllTaskNames() {
		// A new set on each call: duplicate tags are dropped and the preference order is kept.
		return new LinkedHashSet<String>(Arrays.asList(PrefConst.getTaskTags()));
	}

	/**
	 * True when the task tag itself is left out of the task's description.
	 */
	public boolean getHideTaskTags() {
		return PrefConst.isTaskTagsHide();
	}

	public boolean getCaseSensitiveTaskTags() {
		return PrefConst.isTaskTagsCaseSensitive();
	}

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
