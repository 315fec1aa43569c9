package ro.evvono.edt.base.ui.persistenttask;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.IEReparseListener;

/**
 * Task Manager contains logic for task management.
 */
public abstract class AbstractPersistentTaskManager  implements IEReparseListener {
	/**
	 * The task keys supported by the plugin language
	 */
	protected String[] taskKeys;
	
	/**
	 * This method returns the plugin configuration
	 * @return the plugin configuration
	 */
	public abstract IEPluginConfig getPluginConfig();
}
