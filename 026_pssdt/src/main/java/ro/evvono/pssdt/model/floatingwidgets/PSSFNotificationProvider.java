/*
 * Supplies the single PSS notification provider, binding the generic floating-widget provider to
 * the PSS model manager and language kind.
 */
package ro.evvono.pssdt.model.floatingwidgets;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.DVTModelManager;
import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;
import ro.evvono.pssdt.model.PSSModelManager;

public class PSSFNotificationProvider extends DVTFNotificationProvider {

	private static PSSFNotificationProvider INSTANCE;

	/**
	 * Created lazily on first call; synchronization stops concurrent first calls from creating two
	 * instances.
	 */
	public static synchronized PSSFNotificationProvider getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PSSFNotificationProvider();
		}
		return INSTANCE;
	}

	protected DVTModelManager getModelManager() {
		return PSSModelManager.getInstance();
	}

	@Override
	protected LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}

}
