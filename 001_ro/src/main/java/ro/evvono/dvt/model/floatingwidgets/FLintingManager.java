package ro.evvono.dvt.model.floatingwidgets;

import ro.evvono.dvt.linter.ILintingListener;

/**
 * Holds the linting manager of the running language, so that code shared by all languages can
 * reach it.
 */
public class FLintingManager {

	/**
	 * Volatile, so a manager set on one thread is seen by all; null until setInstance is called.
	 */
	private static volatile ILintingListener instance;

	private FLintingManager() {
	}

	public static void setInstance(ILintingListener lintingManager) {
		instance = lintingManager;
	}

	public static ILintingListener getInstance() {
		return instance;
	}
}
