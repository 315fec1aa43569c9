/*
 * Each getUpdater call returns a new do-nothing updater whatever its argument, and registerUpdater
 * stores nothing.
 */
package ro.evvono.dvt.ui.problems;

/**
 * Provides problem updaters.
 */
public class DVTProblemsUiUpdaterRegistry {

    public static DVTProblemsUiUpdater getUpdater(String string) {
        return new DVTProblemsUiUpdater();
    }

	public static void registerUpdater(DVTProblemsUiUpdater updater) {
    }
}
