package ro.evvono.edt.utils;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.utils.EDTBaseLinkResolver;
import ro.evvono.edt.model.reflection.RfManager;

/**
 * Binds the shared link-resolution logic of EDTBaseLinkResolver to the e language and its
 * reflection model.
 */
public class EDTLinkResolver extends EDTBaseLinkResolver {

	/**
	 * The language kind and the reflection manager are all the shared resolver needs per language;
	 * both are fixed to e here.
	 */
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;
	}

	@Override
	protected AbstractRfManager getRfManager() {
		return RfManager.getInstance();
	}
}
