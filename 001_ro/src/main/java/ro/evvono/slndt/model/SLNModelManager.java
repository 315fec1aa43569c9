package ro.evvono.slndt.model;

import ro.evvono.edt.base.model.AbstractEModelManager;

/**
 * Model manager singleton for SLN, created lazily by getInstance.
 */
public class SLNModelManager extends AbstractEModelManager {

	private static volatile SLNModelManager instance = null;

	private SLNModelManager() {
	}

	private static final Object LOCK = new Object();

	/**
	 * The lock is taken only after the null check, so concurrent first calls may still create more
	 * than one instance.
	 */
	public static SLNModelManager getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				instance = new SLNModelManager();
			}
		}
		return instance;
	}

}
