/*
 * Starts the shared lifecycle manager when the workbench calls the plugin's early-startup hook.
 */
package ro.evvono.dvt.ai.eclipse;

import org.eclipse.ui.IStartup;

/**
 * See {@link IStartup}.
 */
public class AIStartup implements IStartup {

	@Override
	public void earlyStartup() {
		LifecycleManager.INSTANCE.start();
	}
}
