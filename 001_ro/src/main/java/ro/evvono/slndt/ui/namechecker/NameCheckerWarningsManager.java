package ro.evvono.slndt.ui.namechecker;

import ro.evvono.edt.base.ui.namechecker.AbstractNameCheckerWarningsManager;

/**
 * Name checker warnings manager singleton for SLN, created on first use.
 */
public class NameCheckerWarningsManager extends AbstractNameCheckerWarningsManager {

	private static volatile NameCheckerWarningsManager instance = null;
	private static final Object LOCK = new Object();

	/**
	 * The null check is done only outside the lock, so concurrent first calls may each create an
	 * instance.
	 */
	public static NameCheckerWarningsManager getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				instance = new NameCheckerWarningsManager();
			}
		}
		return instance;
	}

}
