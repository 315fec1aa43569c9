package ro.evvono.dvt.ui.problems;

public class DVTProblemsUiUpdaterRegistry {

	/**
	 * Ignores the key and returns a fresh no-op updater each time.
	 */
	public static DVTProblemsUiUpdater getUpdater(String key) {
		return new DVTProblemsUiUpdater();
	}
	
	/**
	 * Registration has no effect.
	 */
	public static void registerUpdater(DVTProblemsUiUpdater updater) {
	}

}
