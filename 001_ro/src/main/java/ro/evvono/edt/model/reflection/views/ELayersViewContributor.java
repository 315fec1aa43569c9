package ro.evvono.edt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractELayersViewContributor;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.core.EPluginConfig;

/**
 * The contributor for the layers view.
 * @see AbstractELayersViewContributor
 *
 */
public class ELayersViewContributor extends AbstractELayersViewContributor {

	/**
	 * provides the language kind
	 */
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;

	}

	/**
	 * @return the plugin configuration that must be used
	 */
	@Override
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

	
	/**
	 * Checks if this kind of element adapts to the given object
	 */
	@Override
	public boolean adaptsTo(Object child) {
		// Only RfTreeElementWrapper children are accepted by the layers view; null gives false.
		if (child instanceof RfTreeElementWrapper) {
			return true;
		}
		
		return false;
	}
	
}
