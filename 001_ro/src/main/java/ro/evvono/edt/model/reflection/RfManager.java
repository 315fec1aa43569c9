package ro.evvono.edt.model.reflection;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.core.EPluginConfig;

/**
 * Reflection manager specific to the "e" language
 */
public class RfManager extends AbstractRfManager {
	/**
	 * Name of the directory that holds this manager's reflection data for "e".
	 */
	private static final String RFDM_DIR_NAME = "e_rfdm";

	private static final Object lock = new Object();
	private static volatile RfManager instance;

	/**
	 * postPluginStart() runs inside the constructor, so the manager is started before getInstance
	 * publishes it.
	 */
	private RfManager() {
		super();
		postPluginStart();
	}

	/**
	 * Double-checked locking on a volatile field creates and starts exactly one manager.
	 */
	public static RfManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new RfManager();
				}
			}
		}
		return instance;
	}

	@Override
	public String getRFDMDirName() {
		return RFDM_DIR_NAME;
	}

	@Override
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

}
