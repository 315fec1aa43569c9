package ro.evvono.vlogdt.model.floatingwidgets;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.DVTModelManager;
import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;
import ro.evvono.vlogdt.model.VlogModelManager;

/**
 * Provides the SystemVerilog model manager and language kind to the DVT floating notifications.
 *
 */
public class VlogFNotificationProvider extends DVTFNotificationProvider {
	/**
	 * Guarded by the class lock that getInstance holds.
	 */
	private static VlogFNotificationProvider instance;

	/**
	 * Lazily created on first call; synchronized so concurrent callers share one instance.
	 */
	public static synchronized VlogFNotificationProvider getInstance() {
		// The instance is created at most once, on the first call.
		if(instance == null) {
			instance = new VlogFNotificationProvider();
		}
		return instance;
	}

	@Override
	protected DVTModelManager getModelManager() {
		return VlogModelManager.getInstance();
	}

	@Override
	protected LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}
}
