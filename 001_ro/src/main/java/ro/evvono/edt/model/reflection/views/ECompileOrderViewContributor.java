/*
 * Plugs E support into the compile order view: it reports the E language, supplies the E plugin
 * configuration from EPluginConfig.getInstance() and accepts only RfTreeElementWrapper children.
 */
package ro.evvono.edt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractECompileOrderViewContributor;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.core.EPluginConfig;

public class ECompileOrderViewContributor extends AbstractECompileOrderViewContributor {

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;

	}

	@Override
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

	@Override
	public boolean adaptsTo(Object child) {
		// Null and every other type give false.
		return child instanceof RfTreeElementWrapper;
	}
}
