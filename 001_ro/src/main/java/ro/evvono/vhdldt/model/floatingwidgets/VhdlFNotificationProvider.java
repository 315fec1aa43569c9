/*
 * Supplies the DVT floating-notification base with the VHDL model manager and the VHDL language
 * kind through one shared instance, created on first use.
 */
package ro.evvono.vhdldt.model.floatingwidgets;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.DVTModelManager;
import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;
import ro.evvono.vhdldt.model.VhdlModelManager;

/**
 * Provides the VHDL model manager and language kind to the DVT floating notifications.
 *
 */
public class VhdlFNotificationProvider extends DVTFNotificationProvider {
	private static VhdlFNotificationProvider instance;

	
	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * returns that same object.
	 */
	public static synchronized VhdlFNotificationProvider getInstance() {
		if(instance == null) {
			instance = new VhdlFNotificationProvider();
		}
		return instance;
	}
	
	@Override
	protected DVTModelManager getModelManager() {
		return VhdlModelManager.getInstance();
	}

	@Override
	protected LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}
}
