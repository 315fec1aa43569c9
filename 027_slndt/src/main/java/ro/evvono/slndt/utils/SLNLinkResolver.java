/*
 * Adapts the base link resolver to the SLN language by reporting its language kind and supplying
 * the reflection manager obtained from RfManager.
 */
package ro.evvono.slndt.utils;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.utils.EDTBaseLinkResolver;
import ro.evvono.slndt.model.reflection.RfManager;

public class SLNLinkResolver extends EDTBaseLinkResolver {

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.SLN;
	}

	@Override
	protected AbstractRfManager getRfManager() {
		// Each call fetches the manager through getInstance rather than holding a field.
		return RfManager.getInstance();
	}
}
