/*
 * Provides the e language's floating-widget notifications by plugging the E language kind and the
 * e model manager into the base provider.
 */
package ro.evvono.edt.model.floatingwidgets;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.DVTModelManager;
import ro.evvono.edt.base.model.floatingwidgets.AbstractEFNotificationProvider;
import ro.evvono.edt.model.EModelManager;

public class EFNotificationProvider extends AbstractEFNotificationProvider {

	private static EFNotificationProvider instance = null;

	/**
	 * The method is synchronized, so concurrent first calls still create a single instance.
	 */
	public synchronized static EFNotificationProvider getInstance() {
		if (instance == null) {
			instance = new EFNotificationProvider();
		}
		return instance;
	}

	@Override
	protected DVTModelManager getModelManager() {
		return EModelManager.getInstance();
	}

	@Override
	protected LanguageKind getLanguageKind() {
		return LanguageKind.E;
	}
}
